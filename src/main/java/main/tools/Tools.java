package main.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonStreamParser;

import messif.data.DataObject;
import messif.distance.DistanceFunc;
import messif.record.Record;
import messif.utility.json.JSONWriter;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;

/**
 * Static helpers shared by the programs: reading and writing data objects (JSON objects one after
 * another, "_id" their ID), CSV files separated by ';', and small computations.
 */
public class Tools {

    /**
     * @param path data file
     * @return all objects of the file
     */
    public static List<DataObject> getObjects(String path) {
        return getObjects(path, Integer.MAX_VALUE);
    }

    /**
     * @param path data file
     * @param count the number of objects to read at most
     * @return the first count objects of the file
     */
    public static List<DataObject> getObjects(String path, int count) {
        return getObjectsByIterator(getIterator(path), count);
    }

    /**
     * @param path data file
     * @return all objects of the file
     */
    public static DataObject[] getObjectsArray(String path) {
        return getObjectsArray(path, Integer.MAX_VALUE);
    }

    /**
     * @param path data file
     * @param count the number of objects to read at most
     * @return the first count objects of the file
     */
    public static DataObject[] getObjectsArray(String path, int count) {
        return getObjects(path, count).toArray(new DataObject[0]);
    }

    /**
     * @param path data file
     * @return iterator that reads the objects of the file as it goes
     */
    public static Iterator<DataObject> getIterator(String path) {
        try {
            BufferedReader reader = Files.newBufferedReader(Paths.get(path));
            JsonStreamParser parser = new JsonStreamParser(reader);
            return new Iterator<DataObject>() {
                @Override
                public boolean hasNext() {
                    if (parser.hasNext()) {
                        return true;
                    }
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        throw new UncheckedIOException(ex);
                    }
                    return false;
                }

                @Override
                public DataObject next() {
                    return new DataObject(parser.next().getAsJsonObject());
                }
            };
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * @param iterator source of objects
     * @param count the number of objects to take at most
     * @return the next count objects of the iterator
     */
    public static List<DataObject> getObjectsByIterator(Iterator<DataObject> iterator, int count) {
        List<DataObject> ret = new ArrayList<>();
        while (ret.size() < count && iterator.hasNext()) {
            ret.add(iterator.next());
        }
        return ret;
    }

    /**
     * Writes the objects as JSON, one a line, in the order of their keys.
     *
     * @param objects the objects by their order
     * @param out where to write
     */
    public static void writeDataObjects(Map<Integer, DataObject> objects, PrintStream out) {
        printRecords(out, new TreeMap<>(objects).values().iterator());
    }

    /**
     * Writes the records as JSON, one a line.
     *
     * @param out where to write (a JSONWriter, or any stream)
     * @param records the records
     */
    public static void printRecords(PrintStream out, Iterator<? extends Record> records) {
        JSONWriter writer = out instanceof JSONWriter ? (JSONWriter) out : new JSONWriter(out);
        while (records.hasNext()) {
            writer.write(records.next());
        }
        writer.flush();
    }

    /**
     * @param <T> type of the items
     * @param list the items
     * @return a random item of the list
     */
    public static <T> T randomObject(List<T> list) {
        return list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }

    /**
     * @param array the objects
     * @return a copy of the array
     */
    public static DataObject[] copyArray(DataObject[] array) {
        return array.clone();
    }

    /**
     * @param <T> type of the items
     * @param list the items
     * @param indexes the indexes of the items to keep
     * @return the items at the indexes, in the order of the indexes
     */
    public static <T> List<T> filterList(List<T> list, int[] indexes) {
        List<T> ret = new ArrayList<>();
        for (int index : indexes) {
            ret.add(list.get(index));
        }
        return ret;
    }

    /**
     * @param threads number of threads
     * @return a new pool of the given number of threads
     */
    public static ExecutorService initExecutor(int threads) {
        return Executors.newFixedThreadPool(threads);
    }

    /**
     * Adds the distances of objToTransform to the pivots into the "dists" field of objWhereAdd;
     * the distances already there are kept.
     *
     * @param objWhereAdd object that gets the distances
     * @param objToTransform object whose distances are evaluated
     * @param pivots the pivots
     * @param distanceFunc the distance function
     * @return objWhereAdd with the distances
     */
    public static DataObject addPrecomputedDistances(DataObject objWhereAdd, DataObject objToTransform, DataObject[] pivots, DistanceFunc distanceFunc) {
        ConcurrentMap<String, Float> dists = objWhereAdd.getField(ObjectToSketchTransformator.DISTS_MAP_FIELD, ConcurrentMap.class, new ConcurrentHashMap<String, Float>());
        for (DataObject pivot : pivots) {
            dists.computeIfAbsent(pivot.getID(), id -> distanceFunc.getDistance(objToTransform, pivot));
        }
        return DataObject.addField(objWhereAdd, ObjectToSketchTransformator.DISTS_MAP_FIELD, dists);
    }

    /**
     * @param objects objects with sketches
     * @param sketchFieldName name of the sketch field (longs)
     * @return the sketches of the objects, in their order
     */
    public static List<Sketch> getSketchesFromObjects(List<DataObject> objects, String sketchFieldName) {
        List<Sketch> ret = new ArrayList<>();
        for (DataObject object : objects) {
            ret.add(new Sketch(object.getField(sketchFieldName, long[].class)));
        }
        return ret;
    }

    /**
     * @param path data file
     * @param sketchFieldName name of the sketch field (longs)
     * @return ID to sketch, in the order of the file
     */
    public static Map<String, long[]> getSketchesWithId(String path, String sketchFieldName) {
        Map<String, long[]> ret = new LinkedHashMap<>();
        Iterator<DataObject> it = getIterator(path);
        while (it.hasNext()) {
            DataObject object = it.next();
            ret.put(object.getID(), object.getField(sketchFieldName, long[].class));
        }
        return ret;
    }

    /**
     * Prints the pivot pairs (pair i is pivots[2i], pivots[2i+1]) as lines "id1;id2".
     *
     * @param pivots the pivots of the pairs
     * @param out where to print
     */
    public static void printAsPairs(DataObject[] pivots, PrintStream out) {
        for (int i = 0; i + 1 < pivots.length; i += 2) {
            out.println(pivots[i].getID() + ";" + pivots[i + 1].getID());
        }
    }

    /**
     * @param value CSV value
     * @return the value without double quotes and surrounding spaces
     */
    public static String removeQuotes(String value) {
        return value.replace("\"", "").trim();
    }

    /**
     * @param path CSV file of lines "key;value"
     * @return the first column mapped to the second
     */
    public static SortedMap<String, String> parseCsvMapStrings(String path) {
        try {
            SortedMap<String, String> ret = new TreeMap<>();
            for (String line : Files.readAllLines(Paths.get(path))) {
                String[] split = line.split(";");
                if (split.length > 1) {
                    ret.put(removeQuotes(split[0]), removeQuotes(split[1]));
                }
            }
            return ret;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * @param path CSV file of lines "x;y"
     * @return the points of the function
     */
    public static SortedMap<Float, Float> parseCsvMapFloats(String path) {
        SortedMap<Float, Float> ret = new TreeMap<>();
        parseCsvMapStrings(path).forEach((x, y) -> ret.put(Float.parseFloat(x), Float.parseFloat(y)));
        return ret;
    }

    /**
     * @param plotXY points of a function
     * @return the same points, each y raised to the highest y before it
     */
    public static SortedMap<Float, Float> createNonDecreasingFunction(SortedMap<Float, Float> plotXY) {
        SortedMap<Float, Float> ret = new TreeMap<>();
        float max = Float.NEGATIVE_INFINITY;
        for (Map.Entry<Float, Float> point : plotXY.entrySet()) {
            max = Math.max(max, point.getValue());
            ret.put(point.getKey(), max);
        }
        return ret;
    }

    /**
     * @param matrix the values
     * @param skipDiagonal leave the values matrix[i][i] out of the sums
     * @return the entries (row, sum of the row) ordered by the sums, ties by rows
     */
    public static SortedSet<Map.Entry<Integer, Float>> evaluateSumsPerRow(float[][] matrix, boolean skipDiagonal) {
        SortedSet<Map.Entry<Integer, Float>> ret = new TreeSet<>(new MapByValueComparator());
        for (int i = 0; i < matrix.length; i++) {
            float sum = 0;
            for (int j = 0; j < matrix[i].length; j++) {
                if (i != j || !skipDiagonal) {
                    sum += matrix[i][j];
                }
            }
            ret.add(new AbstractMap.SimpleEntry<>(i, sum));
        }
        return ret;
    }

    /**
     * The intrinsic dimensionality of the distances: mean^2 / (2 * variance).
     *
     * @param distances the distances
     * @param print print the value on the current line of the standard output
     * @return the intrinsic dimensionality
     */
    public static double getIDim(Float[] distances, boolean print) {
        double sum = 0;
        double sumSquares = 0;
        for (Float distance : distances) {
            sum += distance;
            sumSquares += (double) distance * distance;
        }
        double mean = sum / distances.length;
        double iDim = mean * mean / (2 * (sumSquares / distances.length - mean * mean));
        if (print) {
            System.out.print(iDim);
        }
        return iDim;
    }

    /**
     * Orders map entries by their values, ties by their keys.
     */
    public static class MapByValueComparator implements Comparator<Map.Entry<Integer, Float>> {

        @Override
        public int compare(Map.Entry<Integer, Float> o1, Map.Entry<Integer, Float> o2) {
            int ret = Float.compare(o1.getValue(), o2.getValue());
            return ret != 0 ? ret : Integer.compare(o1.getKey(), o2.getKey());
        }
    }
}
