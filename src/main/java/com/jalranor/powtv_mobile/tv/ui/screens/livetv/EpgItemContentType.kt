package com.jalranor.powtv_mobile.tv.ui.screens.livetv

class EpgItemContentType<T>(private val items: List<T>) : (Int) -> Any? {
    // No content type is used; the item is only looked up.
    override operator fun invoke(index: Int): Any? {
        // Out-of-range indexes still throw here even though null is returned.
        items[index]
        return null
    }
  }
