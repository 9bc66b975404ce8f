package app.handler

import android.os.Handler

/** The main looper's handler, as MainHandlerFactory builds it once. */
class MainLooperHandler(val handler: Handler)
