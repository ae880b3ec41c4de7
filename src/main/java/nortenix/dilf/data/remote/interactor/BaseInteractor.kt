/*
 * Defines the success and error callbacks that each interactor implements for results.
 */
package nortenix.dilf.data.remote.interactor

abstract class BaseInteractor (){

    interface BaseInteractorListener {
        fun onSuccess()
        fun onError()
    }

    abstract fun onSuccess(response: Any?);
    abstract fun onError(e: Throwable?);

}
