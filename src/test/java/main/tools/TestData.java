package main.tools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Random;

import messif.data.DataObject;

/**
 * Test data: data files of objects with random "vector" fields, and running a program in a folder.
 */
public class TestData {

    /**
     * Writes objects prefix0, prefix1, ... with random 8-dimensional vectors, one JSON object a line.
     */
    public static String vectors(File file, String prefix, int count, long seed) throws IOException {
        Random random = new Random(seed);
        try (PrintStream out = new PrintStream(file)) {
            for (int i = 0; i < count; i++) {
                StringBuilder vector = new StringBuilder();
                for (int d = 0; d < 8; d++) {
                    vector.append(d == 0 ? "" : ",").append((float) random.nextGaussian());
                }
                out.println("{\"_id\":\"" + prefix + i + "\",\"vector\":[" + vector + "]}");
            }
        }
        return file.getPath();
    }

    /** The Euclidean distance of the objects' vectors, computed here. */
    public static double euclid(DataObject o1, DataObject o2) {
        float[] v1 = o1.getField("vector", float[].class);
        float[] v2 = o2.getField("vector", float[].class);
        double sum = 0;
        for (int i = 0; i < v1.length; i++) {
            sum += (v1[i] - v2[i]) * (v1[i] - v2[i]);
        }
        return Math.sqrt(sum);
    }

    /** Runs the program's main in a new JVM in the folder, as the README starts it, and waits for it. */
    public static void runMain(File folder, Class<?> program, String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = program.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true)
                .redirectOutput(new File(folder, "run.log")).start();
        if (process.waitFor() != 0) {
            throw new AssertionError(program.getName() + " failed, see " + new File(folder, "run.log"));
        }
    }
}
