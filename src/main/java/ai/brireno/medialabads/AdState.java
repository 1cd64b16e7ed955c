package ai.brireno.medialabads;

/**
 * Store dynamic app values for calling requests
 */

class AdState {
  /**
   * Single shared state; set replaces all three values at once.
   */
  private static final AdState instance = new AdState();
  private String userId;
  /**
   * Starts as NONE; userId and age start as null and 0.
   */
  private Gender gender = Gender.NONE;
  private int age;

  private AdState() {
    // private
  }

  static AdState getInstance() {
    return instance;
  }

  void set(String userId, int age, Gender gender) {
    this.userId = userId;
    this.age = age;
    this.gender = gender;
  }

  String getUserId() {
    return userId;
  }

  Gender getGender() {
    return gender;
  }

  int getAge() {
    return age;
  }
}
