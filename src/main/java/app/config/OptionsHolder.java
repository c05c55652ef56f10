package app.config;

import options.Options;

/**
 * Holds six Options, each built with primary and secondary disabled. The fields are public and
 * non-final, so callers may replace them on the shared instance.
 */
public class OptionsHolder {

    private static OptionsHolder instance;

    /**
     * Each field gets its own Options instance, built when the holder is constructed.
     */
    public Options primaryOptions = Options.builder()
                                                             .setPrimaryEnabled(false)
                                                             .setSecondaryEnabled(false)
                                                             .build();


    public Options secondaryOptions = Options.builder()
                                                               .setPrimaryEnabled(false)
                                                               .setSecondaryEnabled(false)
                                                               .build();


    public Options tertiaryOptions = Options.builder()
                                                              .setPrimaryEnabled(false)
                                                              .setSecondaryEnabled(false)
                                                              .build();


    public Options quaternaryOptions = Options.builder()
                                                                 .setPrimaryEnabled(false)
                                                                 .setSecondaryEnabled(false)
                                                                 .build();


    public Options quinaryOptions = Options.builder()
                                                             .setPrimaryEnabled(false)
                                                             .setSecondaryEnabled(false)
                                                             .build();


    public Options senaryOptions = Options.builder()
                                                            .setPrimaryEnabled(false)
                                                            .setSecondaryEnabled(false)
                                                            .build();


    /**
     * The instance is created on the first call, and later calls return that same instance.
     * Building it also builds all six Options.
     */
    public static OptionsHolder getInstance() {

        if (instance == null) {

            instance = new OptionsHolder();
        }

        return instance;
    }
}
