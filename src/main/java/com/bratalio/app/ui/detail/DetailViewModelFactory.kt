/*
 * Creates DetailViewModel instances bound to one movie id. create ignores modelClass and always
 * returns a DetailViewModel cast to T.
 */
package com.bratalio.app.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class DetailViewModelFactory(private val movieId: Long) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        @Suppress("UNCHECKED_CAST")
        return DetailViewModel(movieId) as T
    }
}
