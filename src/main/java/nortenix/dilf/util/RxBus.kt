package nortenix.dilf.util

import rx.Observable
import rx.subjects.PublishSubject

object RxBus {
    private val publisher = PublishSubject.create<Any>()

    /**
     * A PublishSubject sends events only to subscribers that already exist. An event published
     * before any listen() subscription is lost.
     */
    fun publish(event: Any) {
        publisher.onNext(event)
    }

    // Listen should return an Observable and not the publisher
    // Using ofType we filter only events that match that class type
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
