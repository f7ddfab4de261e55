package com.jalranor.powtv_mobile.tv.ui.screens.livetv

private class ItemsIndexedContentTypeLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Items carry no content type; the lookup only checks the index.
    override fun invoke(intIndex: Int): Any? {
        // An index outside items throws here, as in the key lambda.
        items[intIndex]
        return null
    }
}
