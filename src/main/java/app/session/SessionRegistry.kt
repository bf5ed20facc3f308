/*
 * Keeps one process-wide map from native instance handles to session states; register fills it and
 * find looks states up by handle.
 */
package app.session

import android.content.Context
import com.ralbenia.rdplib.LibFreeRDP

/**
 * App Instance(long) 와 SessionState를 관리하는 클래스
 */
object SessionRegistry {
    @JvmField
    val sessions: MutableMap<Long, SessionState> = mutableMapOf()

    @JvmStatic
    fun register(context: Context, sessionState: SessionState) {
        // Runs before the put, because the new handle becomes both the state's instance and its
        // map key.
        sessionState.instance = LibFreeRDP.createInstance(context)
        sessions[sessionState.instance] = sessionState
    }

    @JvmStatic
    fun find(instance: Long): SessionState? = sessions[instance]
}
