/*
 * Holds the settings Gson parses from logger.json; enabled switches logging on.
 */
package com.drateza.comic.log;

public class LoggerConfig {
    public boolean enabled;
}
