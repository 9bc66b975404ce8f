package events

/** EventBus event: a remote key pressed in the remote fragment. */
class KeyEvent2(val keyCode: Int)
