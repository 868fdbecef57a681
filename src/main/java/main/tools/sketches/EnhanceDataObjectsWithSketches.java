package main.tools.sketches;

/**
 * Adding sketches to data objects; its name is the name of the logger of
 * ObjectToSketchTransformator.addSketchesToObjects.
 */
public class EnhanceDataObjectsWithSketches {
}
