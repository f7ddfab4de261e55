package com.jalranor.powtv_mobile.ui.components

/** Chave do item no índice dado, obtida aplicando `key` ao modelo. */
class ItemKeyAt(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    /**
     * Throws for an index outside items; key must give distinct values, as lazy lists require.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
