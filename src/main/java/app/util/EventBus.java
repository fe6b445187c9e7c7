/*
 * Keeps a list of subjects per tag. Each getObservable call adds a new serialized PublishSubject,
 * and post hands the value to every subject listed for the tag. A post to a tag with no list is
 * lost, and so is a post to subjects that have no subscriber yet.
 */
package app.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 按tag分发事件的RxJava总线：post的值送到该tag下每个还未unregister的Observable
 **/
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final Map<Object, List<Subject<Object>>> subjects = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object tag, Object value) {
        List<Subject<Object>> list = subjects.get(tag);
        if (list != null) {
            for (Subject<Object> subject : list) {
                subject.onNext(value);
            }
        }
    }

    public <T> Observable<T> getObservable(Object tag) {
        Subject<Object> subject = PublishSubject.create().toSerialized();
        subjects.computeIfAbsent(tag, key -> new CopyOnWriteArrayList<>()).add(subject);
        return (Observable<T>) subject;
    }

    public void unregister(Object tag, Observable observable) {
        List<Subject<Object>> list = subjects.get(tag);
        // Only an observable that is still listed gets completed, so a second unregister does
        // nothing.
        if (list != null && list.remove(observable)) {
            ((Subject<Object>) observable).onComplete();
        }
    }
}
