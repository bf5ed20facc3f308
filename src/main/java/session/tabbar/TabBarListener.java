package session.tabbar;

/** Receives the tab bar's menu events; the session screen's is SessionActivity.SessionActivityListener. */
public interface TabBarListener {
}
