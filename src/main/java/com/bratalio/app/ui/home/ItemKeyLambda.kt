/*
 * Binds an index to its list element and passes both to itemContent.
 */
package com.bratalio.app.ui.home

class ItemKeyLambda(
    private val itemContent: (Int, Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = itemContent(index, items[index])
}
