/*
 * Binds an index to its list element and passes both to key.
 */
package com.bratalio.app.ui.home

class ItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(index, items[index])
}
