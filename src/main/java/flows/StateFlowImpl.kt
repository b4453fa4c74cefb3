package flows

import kotlinx.coroutines.flow.MutableStateFlow

/** A state flow (the kotlinx one) under a non-generic name. */
@OptIn(kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi::class)
class StateFlowImpl(initial: Any?) : MutableStateFlow<Any?> by MutableStateFlow(initial)
