/*
 * Subscribes a Flowable or Observable on the io scheduler and delivers its results to the given
 * subscriber on the Android main thread. Both overloads build the same chain: an intermediate hop
 * to the single scheduler runs the empty doOnSubscribe there before the final switch to the main
 * thread.
 */
package com.obnoria.zyeducation.http

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HttpRequest<T> {

    fun <T> send(flowable: Flowable<T>, subscriber: MySubscriber<T>) {
        flowable.compose(FlowableTransformer<T, T> { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSubscribe {  }
                .observeOn(AndroidSchedulers.mainThread())
        })
            .subscribe(subscriber)
    }

    /**
     * Same scheduling as the Flowable overload, for RxJava Observables, which have no
     * backpressure.
     */
    fun <T> send(observable: Observable<T>, subscriber: MyObservableSubscriber<T>) {
        observable.compose(ObservableTransformer<T, T> { upstream: Observable<T> ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSubscribe {  }
                .observeOn(AndroidSchedulers.mainThread())
        })
            .subscribe(subscriber)
    }
}

/**
 * Lets callers write HttpRequest() with no type argument; each send infers its own type.
 */
fun HttpRequest(): HttpRequest<Any?> = HttpRequest<Any?>()
