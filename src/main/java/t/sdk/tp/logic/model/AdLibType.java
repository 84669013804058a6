/*
 * The mediation libraries an ad can come from; NONE means none matched.
 */
package t.sdk.tp.logic.model;

public enum AdLibType {
    NONE, TopOn, Max, LevelPlay, Admob, Kwai
}
