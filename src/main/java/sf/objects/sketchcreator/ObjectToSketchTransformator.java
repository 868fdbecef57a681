package sf.objects.sketchcreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;
import main.tools.ToolsProteins;
import main.tools.sketches.EnhanceDataObjectsWithSketches;

import messif.data.DataObject;
import messif.distance.DistanceFunc;
import messif.utility.json.JSONException;
import messif.utility.json.JSONWriter;

import proteinsDB.DBGlobal;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.impl.GenHyperplane;
import sf.pivotAnalyzer.uncorrelatedSelector.InvertedSketchesCorrelationCounter;
import sf.pivotAnalyzer.uncorrelatedSelectorImpl.GeneticHeuristicCorrelationSubsetSearch;
import sf.pivotAnalyzer.uncorrelatedSelectorImpl.GreedyHeuristicLowCorrelatedSubsetSelector;

public abstract class ObjectToSketchTransformator implements Serializable {

    public static final long serialVersionUID = 836012244806410000L;
    /**
     * Number of threads to compute the inverted sketches.
     */
    public final static Integer PARALELISM = 16;
    /**
     * Tolerance for balancing the pivots. Interval <quantil -
     * toleration,quantil + toleration> should contain some pivots.
     */
    public final static Float BALANCE_TOLERATION = 0.05f;
    /**
     * object to handle the pararel execution.
     */
    protected ExecutorService threadPool = null;
    /**
     * field name of dists ConcurrentMap<String, Float> distances
     */
    public static final String DISTS_MAP_FIELD = "dists";
    /**
     * Distance function to calculate distances.
     */
    protected final DistanceFunc distanceFunc;

    /**
     * Pivot objects
     */
    protected DataObject[] pivots;

    /**
     * Constructor that use pivots array
     *
     * @param pivots
     * @param distanceFunc
     */
    public ObjectToSketchTransformator(DistanceFunc distanceFunc, DataObject[] pivots) {
        this.pivots = pivots;
        this.distanceFunc = distanceFunc;
    }

    /**
     * Constructor that read pivots
     *
     * @param pivotFile
     * @param pivotCount
     * @param distanceFunc
     */
    public ObjectToSketchTransformator(DistanceFunc distanceFunc, String pivotFile, int pivotCount) {
        pivots = Tools.getObjectsArray(pivotFile, pivotCount);
        this.distanceFunc = distanceFunc;
    }

    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * Possibly, some precomputation over generating data
     *
     * @param sketchLength goodal length
     * @param sampleData data which statistics is used
     * @param onlyTurnedOn if sketches should have values 'on' 50% at least not
     * to be right and 'off' bit half
     */
    public void removeCorrelatedBits(int sketchLength, String sampleData, boolean onlyTurnedOn) {
        removeCorrelatedBits(sketchLength, sampleData, 0, onlyTurnedOn);
    }

    public DistanceFunc getDistanceFunc() {
        return distanceFunc;
    }

    /**
     * Process sample objects that are given as rawData as file path.
     *
     * @param finalBitsNumber number of bits we want to keep
     * @param sampleSetFile path to data file
     * @param correlationToAchieve correlation we achieve
     * @param onlyTurnedOn if sketches should have values 'on' 50% at least not
     * to be right and 'off' bit half
     */
    public void removeCorrelatedBits(int finalBitsNumber, String sampleSetFile, float correlationToAchieve, boolean onlyTurnedOn) {
        try {
            // creating Iterator
            Iterator<DataObject> sampleSet = Tools.getIterator(sampleSetFile);
            int[] uncorrelatedBits = getUncorrelatedBits(finalBitsNumber, sampleSet, correlationToAchieve, onlyTurnedOn);
            removeCorrelatedBits(uncorrelatedBits);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(GenHyperplane.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * create inverted sketches oc given set of data
     *
     * @param sampleSet data
     * @return array of inverted sketches
     */
    public List<Sketch> createInvertedSketches(Iterator<DataObject> sampleSet) {
        try {
            List<Sketch> ret = new ArrayList<>();
            // one inverted sketch per bit, named by its index
            int invertedSketchesCount = getInvertedSketchesCount();
            for (int i = 0; i < invertedSketchesCount; i++) {
                ret.add(new Sketch(Integer.toString(i), 0));
            }
            // Start building of sketches and prepare variables for concurrency execution
            int threadId = 0;
            InvertedSketchesCreatorThread[] threads = new InvertedSketchesCreatorThread[PARALELISM];
            this.sampleObjectNumber = 0;
            int firstObject = 0;
            while (sampleSet.hasNext()) {

                // load object to the given thread
                List<DataObject> batch = Tools.getObjectsByIterator(sampleSet, 500);
                // only a limited number of threads - using modulo
                int threadIdx = threadId % PARALELISM;
                // start the thread
                threads[threadIdx] = new InvertedSketchesCreatorThread(batch, threadId, ret, this, firstObject);
                threads[threadIdx].start();
                firstObject += batch.size();
                // all threads already excecuted. Time to wait.
                if (threadIdx == PARALELISM - 1) {
                    for (int i = 0; i < PARALELISM; i++) {
                        threads[i].join(); // wait until the thread finishes 
                        sampleObjectNumber += threads[i].getAndResetSampleObjectNumber();
                    }
                }
                // next thread id
                threadId++;
            }
            // wait until all thread is finished
            for (int i = 0; i < PARALELISM; i++) {
                if (threads[i] != null) {
                    threads[i].join(); // wait until the thread is finished
                    sampleObjectNumber += threads[i].getAndResetSampleObjectNumber();
                }
            }
            Logger.getLogger(GenHyperplane.class.getName()).log(
                    Level.INFO, "Inverted sketches Processed (sample objects count {0})", new Object[]{sampleObjectNumber});
            return ret;
        } catch (InterruptedException ex) {
            Logger.getLogger(ObjectToSketchTransformator.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Get bits in current sketch. Method obtain current inverted sketches,
     * compute the bit correlations and select some bits with low correlation
     *
     * @param tuplesLength length of the single sketch
     * @param finalBitsNumber number of bits we want to keep in the sketch
     * @param sampleSet sample set for learning the uncorrelated bits
     * @param correlationToAchieve
     * @param onlyTurnedOn if sketches should have values 'on' 50% at least not
     * to be right and 'off' bit half
     * @return set of uncorrelated bits
     */
    private int[] getUncorrelatedBits(int tuplesLength, int finalBitsNumber, Iterator<DataObject> sampleSet, float correlationToAchieve, boolean onlyTurnedOn) {
        if (pivots == null || finalBitsNumber < pivots.length) {
            List<Sketch> invertedSketches = createInvertedSketches(sampleSet);
            return getUncorrelatedBits(tuplesLength, finalBitsNumber, invertedSketches, correlationToAchieve, onlyTurnedOn);
        }
        return null;
    }

    /**
     * Get bits in current sketch. Method obtain current inverted sketches,
     * compute the bit correlations and select some bits with low correlation
     *
     * @param tuplesLength length of the single sketch
     * @param finalBitsNumber number of bits we want to keep in the sketch
     * @param invertedSketches all inverted sketches already gerenarated
     * @param correlationToAchieve
     * @param onlyTurnedOn if sketches should have values 'on' 50% at least not
     * to be right and 'off' bit half
     * @return set of uncorrelated bits
     */
    private int[] getUncorrelatedBits(int tuplesLength, int finalBitsNumber, List<Sketch> invertedSketches, float correlationToAchieve, boolean onlyTurnedOn) {
        InvertedSketchesCorrelationCounter correlationCounter = new GeneticHeuristicCorrelationSubsetSearch(invertedSketches, sampleObjectNumber, correlationToAchieve);
        return correlationCounter.getIndexesOfLowCorrelatedPivots(tuplesLength, finalBitsNumber, onlyTurnedOn);
    }

    /**
     * Get bits in current sketch. Method obtain current inverted sketches,
     * compute the bit correlations and select some bits with low correlation
     *
     * @param finalBitsNumber number of bits we want to keep in the sketch
     * @param invertedSketches all inverted sketches already gerenarated
     * @param correlationToAchieve
     * @param onlyTurnedOn if sketches should have values 'on' 50% at least not
     * to be right and 'off' bit half
     * @return set of uncorrelated bits
     */
    private int[] getUncorrelatedBits(int finalBitsNumber, List<Sketch> invertedSketches, float correlationToAchieve, boolean onlyTurnedOn) {
        InvertedSketchesCorrelationCounter correlationCounter = new GeneticHeuristicCorrelationSubsetSearch(invertedSketches, sampleObjectNumber, correlationToAchieve);
        return correlationCounter.getIndexesOfLowCorrelatedPivots(1, finalBitsNumber, onlyTurnedOn);
    }

    /**
     * Get bits in current sketch. Method obtain current inverted sketches,
     * compute the bit correlations and select some bits with low correlation
     *
     * @param finalBitsNumber number of bits we want to keep in the sketch
     * @param sampleSet sample set for learning the uncorrelated bits
     * @param correlationToAchieve
     * @param onlyTurnedOn if sketches should have values 'on' 50% at least not
     * to be right and 'off' bit half
     * @return set of uncorrelated bits
     */
    protected int[] getUncorrelatedBits(int finalBitsNumber, Iterator<DataObject> sampleSet, float correlationToAchieve, boolean onlyTurnedOn) {
        return getUncorrelatedBits(1, finalBitsNumber, sampleSet, correlationToAchieve, onlyTurnedOn);
    }
    /**
     * Number of sample objects used to calculate pivots - === number of bits in
     * inverted sketches.
     */
    private int sampleObjectNumber = 0;

    public int getSampleObjectNumber() {
        return sampleObjectNumber;
    }

    /**
     * Transform a given data object to n-tuple using a predefined set of pivot
     * objects.
     *
     * @param objToTransform object to be transformed
     * @param mapOfDistances map of non-computed distances if we assume thread
     * pool executor to find new soultions.
     * @return n-tuple as output representation
     */
    public abstract Sketch transform(DataObject objToTransform, Map<String, Float> mapOfDistances);

    /**
     * Transform a given data object to the n-tuple using a predefined set of pivot
     * objects.
     *
     * @param objToTransform object to be transformed
     * @return n-tuple as output representation
     */
    public Sketch transform(DataObject objToTransform) {
        return transform(objToTransform, null);
    }

    /**
     * adjust given inverted sketches with new object fom sample set
     *
     * @param obj current object
     * @param invertedSketches obtained so far
     * @param index order of the object in process of generating inverted
     * sketches
     */
    public abstract void transformToInvertedFile(DataObject obj, List<Sketch> invertedSketches, int index);

    /**
     * Removes correlated bits to get as low correlations as possible
     *
     * @param uncorrelatedBits array of positions of bits that has advantageous
     * for final sketching.
     */
    public abstract void removeCorrelatedBits(int[] uncorrelatedBits);

    /**
     * Returns number of generated inverted sketches
     *
     * @return number of generated inverted sketches
     */
    public abstract int getInvertedSketchesCount();

    /**
     * @return Sketch length
     */
    public int getSketchLength() {
        return getInvertedSketchesCount();
    }

    /**
     * Transform all data to the complete dataset and learn sketches of
     * different sizes
     *
     * @param dataFilePath path of the data files
     * @param csvFolder path where some csv files will be stored
     * @param sampleObjects sample objects to compute inverted sketches
     * @param balance
     * @param sketchLengths length of sketches **
     * @param maxNumberOfBalancedForGeneticHeuristic
     */
    public void transformAllObjectsToSketchesComplete(String dataFilePath, String csvFolder, List<DataObject> sampleObjects,
            float balance, int[] sketchLengths, int maxNumberOfBalancedForGeneticHeuristic) {
        transformAllObjectsToSketchesComplete(dataFilePath, csvFolder, sampleObjects, balance, sketchLengths, maxNumberOfBalancedForGeneticHeuristic, 0);
    }

    /**
     * Transform all data to the complete dataset and learn sketches of
     * different sizes
     *
     * @param dataFilePath path of the data files
     * @param csvFolder path where some csv files will be stored
     * @param sampleObjects sample objects to compute inverted sketches
     * @param balance
     * @param sketchLengths length of sketches **
     * @param maxNumberOfBalancedForGeneticHeuristic
     * @param correlationToAchieve
     */
    public void transformAllObjectsToSketchesComplete(String dataFilePath, String csvFolder, List<DataObject> sampleObjects, float balance, int[] sketchLengths
            , int maxNumberOfBalancedForGeneticHeuristic, float correlationToAchieve) {
        if (balance < 0 || balance > 1) {
            throw new IllegalArgumentException("Set balanced from range (0, 1).");
        }

        List<Sketch> invertedSketches = createInvertedSketches(sampleObjects.iterator());
        // remove non balanced inverted sketches
        invertedSketches = filterBalancedSketches(invertedSketches, balance, sampleObjects.size(), maxNumberOfBalancedForGeneticHeuristic);

        // preselect some of the balanced sketches
        if (invertedSketches.size() > maxNumberOfBalancedForGeneticHeuristic) {
            GreedyHeuristicLowCorrelatedSubsetSelector selector = new GreedyHeuristicLowCorrelatedSubsetSelector(invertedSketches, sampleObjectNumber, 0f);
            int[] indexes = selector.getIndexesOfLowCorrelatedPivots(maxNumberOfBalancedForGeneticHeuristic, balance == 0.5f);
            invertedSketches = Tools.filterList(invertedSketches, indexes);
        }

        DataObject[] pivotsBackup = Tools.copyArray(pivots);
        for (int sketchLength : sketchLengths) {
            Logger.getLogger(ObjectToSketchTransformator.class.getName()).log(Level.INFO,
					"\n\nStarting learning of sketches of length {0} bits.",
                    new Object[]{sketchLength});
            String destPath = deriveResultPath(dataFilePath, sketchLength, balance);

            int[] uncorrelatedBits = getUncorrelatedBits(sketchLength, invertedSketches, correlationToAchieve, balance == 0.5f);
            uncorrelatedBits = transformIndexesOfUncorrelated(uncorrelatedBits, invertedSketches);
            removeCorrelatedBits(uncorrelatedBits);

            try {
                PrintStream printStream = new PrintStream(new File(csvFolder, sketchLength + "_pairs.csv"));
                Tools.printAsPairs(pivots, printStream);
                printStream.flush();
                printStream.close();
            } catch (FileNotFoundException ex) {
                Logger.getLogger(ObjectToSketchTransformator.class.getName()).log(Level.SEVERE, null, ex);
            }
            sampleObjects.clear();
            System.gc();
            addSketchesToObjects(dataFilePath, destPath);
            pivots = Tools.copyArray(pivotsBackup);
        }

    }

    /**
     * Extends the objects saved in file in filePath to objects with fields
     * sketches
     *
     * @param dataFilePath where to find objects
     * @param destPath where to save them
     */
    public void addSketchesToObjects(String dataFilePath, String destPath) {
        if (dataFilePath == null) {
            return;
        }
        Iterator<DataObject> dataObjects = Tools.getIterator(dataFilePath);

        if (destPath != null) {
            try (JSONWriter jsonWriter = new JSONWriter(new PrintStream(destPath))) {
                int i = 0;
                while (dataObjects.hasNext()) {
                    if (i % 10000 == 0) {
                        Logger.getLogger(ObjectToSketchTransformator.class.getName())
								.log(Level.INFO, "Adding sketches to objects. Processed {0} objects.",
                                new Object[]{i});
                    }
                    DataObject next = dataObjects.next();
                    next = addSketchToDataObject(next, next);
                    jsonWriter.write(next);
                    i++;
                }
                jsonWriter.flush();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(EnhanceDataObjectsWithSketches.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Select only those sketches that has balance close to given argument
     *
     * @param allInvertedSketches
     * @param balance
     * @param balancedBitsCount number of bits that should be kept
     * @param sampleObjectCounts
     * @return reduced inverted sketches
     */
    private List<Sketch> filterBalancedSketches(List<Sketch> allInvertedSketches, float balance, int sampleObjectCounts, int balancedBitsCount) {
        List<Sketch> ret = new ArrayList<>();
        if (balance == 0 || balance == 1) {
            Logger.getLogger(ObjectToSketchTransformator.class.getName())
					.log(Level.INFO, "All {0} bits are used (ignoring their balance).",
                    new Object[]{allInvertedSketches.size()});
            return (allInvertedSketches);
        }
        int min = (int) ((balance - BALANCE_TOLERATION) * sampleObjectCounts);
        int max = (int) ((balance + BALANCE_TOLERATION) * sampleObjectCounts);
        for (int i = 0; i < allInvertedSketches.size(); i++) {
            Sketch invertedSketch = allInvertedSketches.get(i);
            int card = invertedSketch.getCardinality();
            if (card <= max && card >= min) {
                ret.add(invertedSketch);
            } else {
                // look at negative variant
                int reversedCard = sampleObjectCounts - card;
                if (reversedCard <= max && reversedCard >= min) {
                    // swap the one piot - in inverted sketch will be 1 in this column
                    if (!(this instanceof GenHyperplane)) {
                        throw new RuntimeException("Need to switch pivots to set bit but stange ObjectToSketchTransformator provided.");
                    }
                    GenHyperplane tr = (GenHyperplane) this;
                    tr.reorderPivotsToSwitchBits(i);
                    ret.add(invertedSketch);
                }
            }
        }
        if (ret.size() < balancedBitsCount) {
            Logger.getLogger(ObjectToSketchTransformator.class.getName()).log(Level.WARNING,
					"Only {0} bits balanced up to {1} were found.",
                    new Object[]{ret.size(), balance});
        } else {
            Logger.getLogger(ObjectToSketchTransformator.class.getName()).log(Level.INFO,
					"{0} bits balanced up to {1} were found. {2} will be selected.",
                    new Object[]{ret.size(), balance, balancedBitsCount});
        }
        return ret;
    }

    /**
     * From list of chosen inverted sketches chooses their indexes and picks
     * those indexes.
     *
     * @param uncorrelatedBits
     * @param invertedSketches
     * @return
     */
    private int[] transformIndexesOfUncorrelated(int[] uncorrelatedBits, List<Sketch> invertedSketches) {
        int[] ret = new int[uncorrelatedBits.length];
        for (int i = 0; i < uncorrelatedBits.length; i++) {
            int idx = uncorrelatedBits[i];
            ret[i] = Integer.parseInt(invertedSketches.get(idx).getLocatorURI());
        }
        return ret;
    }

    public static List<Sketch> tranformSketchesToInvertedSketches(List<Sketch> sketches) {
        List<Sketch> ret = new ArrayList<>();
        long numberOfOnesCheckSum = 0;
        for (Sketch sk : sketches) {
            numberOfOnesCheckSum += sk.getCardinality();
        }
        long setOnes = 0;
        int bitIdx = 0;
        while (setOnes != numberOfOnesCheckSum) {
            for (int i = 0; i < sketches.size(); i++) {
                if (sketches.get(i).getBitValue(bitIdx)) {
                    while (ret.size() <= bitIdx) {
                        ret.add(new Sketch(0));
                    }
                    ret.get(bitIdx).setBitValuePositive(i);
                    setOnes++;
                }
            }
            bitIdx++;
        }

        return ret;
    }

    /**
     * Transforms object and add result sketch to it
     *
     * @param objWhereAdd The object with fiel where the sketch is added
     * @param objToTransform The object to be transformed to sketches (can be
     * the same as objWhereAdd)
     * @return
     */
    public DataObject addSketchToDataObject(DataObject objWhereAdd, DataObject objToTransform) {
        return addSketchDataObject(objWhereAdd, objToTransform, false);
    }

    /**
     * Transforms object and add result sketch to it
     *
     * @param objWhereAdd The object with fiel where the sketch is added
     * @param inParallel if true, it transform the object in parallel
     * @param objToTransform The object to be transformed to sketches (can be
     * the same as objWhereAdd)
     * @return
     */
    public DataObject addSketchDataObject(DataObject objWhereAdd, DataObject objToTransform, boolean inParallel) {
        Sketch sketch;

        ConcurrentMap<String, Float> mapOfDistances = objWhereAdd.getField(DISTS_MAP_FIELD, ConcurrentMap.class, new ConcurrentHashMap<String, Float>());
        if (inParallel) {
            sketch = transformInParallel(objToTransform, mapOfDistances);
        } else {
            sketch = transform(objToTransform, mapOfDistances);
        }
        return addSketchToDataObject(objWhereAdd, sketch);
    }

    /**
     * For purposes of object to be processed sufficiently in future we use the
     * field name constructed from sketch.length parameter.
     *
     * @param objWhereAdd
     * @param sketch
     * @return
     */
    private DataObject addSketchToDataObject(DataObject objWhereAdd, Sketch sketch) {
        // create field name
        String skName = "sk" + getSketchLength() + "_long";
        // add the sketch as a new field to data object
        objWhereAdd = DataObject.addField(objWhereAdd, skName, sketch.getAsLongArray());
        return objWhereAdd;
    }

    /**
     * Before the sketch creatons data objects has to be converted to the new
     * representatin.
     *
     * @param newObjectName
     */
    public DataObject[] addSketchToDataObjects(String newObjectName, DataObject[] data) {
        try {
            DataObject[] ret = new DataObject[data.length];
            Connection db = DBGlobal.getConnection("203.0.113.10");
            Statement st = db.createStatement();
            for (int i = 0; i < data.length; i++) {
                DataObject obj = ToolsProteins.wrapProteinObject(newObjectName, data[i], true, st);
                ret[i] = addSketchToDataObject(obj, data[i]);
            }
            st.close();
            db.close();
            return ret;
        } catch (SQLException ex) {
            Logger.getLogger(ObjectToSketchTransformator.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * <h2>Transformation in multiple threads.</h2>
     * <p>
     * <p>
     * Transform a given data object to n-tuple using a predefined set of pivot
     * objects.
     * </p>
     *
     * @param obj object to be transformed
     * @return n-tuple as output representation
     */
    public Sketch transformInParallel(DataObject obj) {
        return transformInParallel(obj, new ConcurrentHashMap<String, Float>());
    }

    /**
     * <h2>Transformation in multiple threads.</h2>
     * <p>
     * <p>
     * Transform a given data object to n-tuple using a predefined set of pivot
     * objects.
     * </p>
     *
     * @param objToTransform object to be transformed
     * @param mapOfDistances map of non-computed distances if we assume thread
     * pool executor to find new soultions.
     * @return n-tuple as output representation
     */
    public abstract Sketch transformInParallel(DataObject objToTransform, Map<String, Float> mapOfDistances);

    private String deriveResultPath(String dataFilePath, int sketchLength, float balance) {
        if (dataFilePath == null) {
            return null;
        }
        File source = new File(dataFilePath);
        String newName = source.getName();
        int balanceInt = (int) (balance * 100);

        if (newName.contains(".")) {
            // modify the name
            newName = newName.substring(0, newName.lastIndexOf(".")) + "_sk" + sketchLength + "b.json";
        } else {
            newName += "_" + balanceInt + "_sk" + sketchLength + "b.json";
        }
        return new File(source.getParent(), newName).getAbsolutePath();
    }

}
