package ai.brireno.medialabads;

/**
 * Store dynamic app values for calling requests
 */

class AdState {
  /**
   * Single shared state; set replaces all three values at once.
   */
  private static final AdState instance = new AdState();
  private String value;
  /**
   * Starts as NONE; value and count start as null and 0.
   */
  private Gender state = Gender.NONE;
  private int count;

  private AdState() {
    // private
  }

  static AdState getInstance() {
    return instance;
  }

  void set(String value, int count, Gender state) {
    this.value = value;
    this.count = count;
    this.state = state;
  }

  String getValue() {
    return value;
  }

  Gender getState() {
    return state;
  }

  int getCount() {
    return count;
  }
}
