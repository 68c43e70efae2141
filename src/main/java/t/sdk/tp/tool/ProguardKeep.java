package t.sdk.tp.tool;

/**
 * Marker for classes whose members must keep their names (read by Gson or by reflection).
 */
public interface ProguardKeep {
}
