/*
 * Holds the mod identifier and a shared Log4j logger named after it.
 */
package com.aldavel.quests;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SuperiorQuestsMod
{
    public static final String MOD_ID = "superior_quests";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);
}
