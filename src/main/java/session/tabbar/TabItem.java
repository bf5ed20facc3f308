package session.tabbar;

/** One client entry of the session's tab bar. */
public class TabItem {
}
