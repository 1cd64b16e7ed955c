package ai.brireno.medialabads;

/**
 * Gender of the user. The name is sent to the ad server as opportunity_data.gender, and DfpAdLoader
 * maps it to Google's gender constants.
 */
public enum Gender {
    /**
     * The constant names are sent as they stand, so renaming one changes the value the ad server
     * receives.
     */
    NONE, MALE, FEMALE
}
