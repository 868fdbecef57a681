/*
 * Command-line tool that computes each data object's distances to a set of candidate pivots with
 * ProteinDistance and writes out the enriched objects. main reads the arguments in this order:
 * data path, pivot path and library path, then optional object count, thread count, skip and
 * "implicit" output mode. evaluateAndAddDistances submits one task per object in the window [skip,
 * skip + count) to a thread pool and waits on a latch. It returns a map keyed by each object's
 * original position, which Tools.writeDataObjects writes to System.out.
 */
package main.tools.tois;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import messif.data.DataObject;
import messif.distance.DistanceFunc;
import messif.distance.impl.ProteinDistance;

/**
 * Main class for adding the already computed (and stored) distances on data objects: already computed distances to objects,
 * that POSSIBLY will be selected as pivots.
 */
public class AddDistsToPivotsToData {

    
    public static void main(String[] args) throws FileNotFoundException {
        String dataPath = args[0];
        String pivotPath = args[1];
        String libraryPath = args[2];
        
        int objCount = Integer.MAX_VALUE;
        if (args.length > 3){
            objCount = Integer.parseInt(args[3]);
            // A negative count means no limit; the window is clamped to the data size later.
            if (objCount < 0){
                objCount = Integer.MAX_VALUE;
            }
        }
        
        Integer paralelisation = 8;
        if (args.length > 4){
            paralelisation = Integer.parseInt(args[4]);
        }
        
        int skip = 0;
        if (args.length > 5){
            skip = Integer.parseInt(args[5]);
        }
        
        // In implicit mode the output name is cut at the first dot, e.g. "/d/data.part1.json"
        // becomes "/d/data_withDists.json". A name without a dot makes substring throw
        // StringIndexOutOfBoundsException. Without this mode, results go to the console.
        if (args.length > 6 && args[6].equals("implicit")){
            File source = new File(dataPath);
            String newName = source.getName();
            newName = newName.substring(0, newName.indexOf(".")) + "_withDists.json";
            String destPath = new File(source.getParent(), newName).getAbsolutePath();
            Logger.getLogger(AddDistsToPivotsToData.class.getName()).log(Level.INFO, "Starting to add dists to data objects. Result will be stored in file: {0}", destPath);
            System.setOut(new PrintStream(destPath));
        }
        
        DistanceFunc distanceFunc = new ProteinDistance(libraryPath, 0f);
        
        ConcurrentHashMap<Integer, DataObject> objects = evaluateAndAddDistances(distanceFunc, dataPath, pivotPath, objCount, skip, paralelisation);
        Tools.writeDataObjects(objects, System.out);
        
    }

    private static ConcurrentHashMap<Integer, DataObject> evaluateAndAddDistances(final DistanceFunc distanceFunc, String dataPath, 
            String pivotPath, int objCount, int skip, Integer paralelisation) {
        try {
            List<DataObject> data = Tools.getObjects(dataPath);
            final DataObject[] pivots = Tools.getObjectsArray(pivotPath);
            final ConcurrentHashMap<Integer, DataObject> ret = new ConcurrentHashMap<>();
            ExecutorService threadPool = Tools.initExecutor(paralelisation);
            // This clamps the count to the objects left after the skip: 1000 objects with skip 200
            // and no limit give 800 and lastIdx 1000. If skip exceeds the data size the count
            // turns negative and the CountDownLatch constructor throws IllegalArgumentException.
            objCount = Math.min(objCount, data.size() - skip);
            final int lastIdx = objCount + skip;
            // The latch is sized to the number of submitted tasks, so await returns only after
            // every task has counted down. A task that throws before countDown leaves the latch
            // above zero, and await then waits indefinitely.
            final CountDownLatch latch = new CountDownLatch(objCount);
            
            for (int i = skip; i < lastIdx; i++){
                final int index = i;
                final DataObject obj = data.get(i);
                
                threadPool.execute(() -> {
                    DataObject objI = obj;
                    objI = Tools.addPrecomputedDistances(objI, objI, pivots, distanceFunc);
                    // Keying by the original index keeps each object's position even though tasks
                    // finish in any order.
                    ret.put(index, objI);
                    latch.countDown();
                    // logging
                    if ((index + 1) % 100 == 0){
                        Logger.getLogger(AddDistsToPivotsToData.class.getName()).log(Level.INFO, "Adding dists to {0} objects.", index + 1);
                    }
                });
            }
            
            latch.await();
            // Shutdown happens only after await, when every task has already finished.
            threadPool.shutdown();
            return ret;
        } catch (InterruptedException ex) {
            Logger.getLogger(AddDistsToPivotsToData.class.getName()).log(Level.SEVERE, null, ex);
            // On interruption null is returned, and main passes it straight to
            // Tools.writeDataObjects.
            return null;
        }
    }
    
}
