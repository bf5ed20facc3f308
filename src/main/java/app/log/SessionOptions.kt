package app.log

/**
 * What a session hands to VmSessionManager.Listener with a UI event; the session screen passes its
 * SessionActivity.SessionListener.
 */
interface SessionOptions
