package stream;

import kotlinx.coroutines.flow.FlowCollector;

/** The receiver of a flow block: where emitted values go. */
public interface ValueCollector extends FlowCollector<Object> {
}
