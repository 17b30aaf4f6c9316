/*
 * Builds a ConsentViewModel from ServiceLocator's repository and storage and the ChoiceCmp
 * callback, then casts it to the requested type.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.cmp.ServiceLocator
import com.inmobi.cmp.ChoiceCmp

class AnagramViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ConsentViewModel(ServiceLocator.provideRepository(), ServiceLocator.provideStorage(), ChoiceCmp.callback) as T
}
