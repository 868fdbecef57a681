package sf.objects.sketchcreator;

import java.util.List;

import messif.data.DataObject;

import sf.objects.impl.Sketch;

/**
 * Thread that adds a batch of sample objects to the inverted sketches.
 */
public class InvertedSketchesCreatorThread extends Thread {

    private final List<DataObject> batch;
    private final List<Sketch> invertedSketches;
    private final ObjectToSketchTransformator transformator;
    private final int firstObjectIndex;
    /** Number of objects processed since the last call of getAndResetSampleObjectNumber. */
    private int sampleObjectNumber = 0;

    /**
     * @param batch the objects to process
     * @param threadId number of the thread (names it)
     * @param invertedSketches the inverted sketches that get the objects' bits
     * @param transformator transformator of the objects to sketches
     * @param firstObjectIndex index of the batch's first object among all sample objects
     */
    public InvertedSketchesCreatorThread(List<DataObject> batch, int threadId, List<Sketch> invertedSketches,
            ObjectToSketchTransformator transformator, int firstObjectIndex) {
        super("InvertedSketchesCreatorThread-" + threadId);
        this.batch = batch;
        this.invertedSketches = invertedSketches;
        this.transformator = transformator;
        this.firstObjectIndex = firstObjectIndex;
    }

    @Override
    public void run() {
        for (int j = 0; j < batch.size(); j++) {
            transformator.transformToInvertedFile(batch.get(j), invertedSketches, firstObjectIndex + j);
            sampleObjectNumber++;
        }
    }

    /**
     * @return number of objects processed since the last call
     */
    public int getAndResetSampleObjectNumber() {
        int ret = sampleObjectNumber;
        sampleObjectNumber = 0;
        return ret;
    }
}
