package com.jalranor.powtv_mobile.ui.components

/** contentType padrão dos itens: null para qualquer item. */
val NullItemType: (Any?) -> Any? = { null }
