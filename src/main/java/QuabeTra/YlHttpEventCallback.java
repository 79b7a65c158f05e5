package QuabeTra;

/**
 * A callback with no arguments, stored per event type by YlHttp.addListener.
 */
public interface YlHttpEventCallback {
  void onEvent();
}
