package sf.pivotAnalyzer.uncorrelatedSelectorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;

import sf.objects.impl.Sketch;
import sf.pivotAnalyzer.uncorrelatedSelector.InvertedSketchesCorrelationCounter;

/**
 * Genetic search for a low-correlated subset of the sketches' bits. A subset is fitter when the
 * highest correlation of its pairs is lower. Each generation keeps the fitter half of the population
 * and breeds the rest by crossing two of them and mutating the child.
 */
public class GeneticHeuristicCorrelationSubsetSearch extends InvertedSketchesCorrelationCounter {

    /** Number of subsets in a generation. */
    private static final int POPULATION_SIZE = 50;
    /** Number of generations. */
    private static final int GENERATIONS = 300;

    private final Random random = new Random();

    /**
     * @param invertedSketches the inverted sketches of the candidate bits
     * @param sampleObjectNumber length of the inverted sketches (number of sample objects)
     * @param correlationToAchieve the search stops when the best subset's highest correlation reaches it
     */
    public GeneticHeuristicCorrelationSubsetSearch(List<Sketch> invertedSketches, int sampleObjectNumber, float correlationToAchieve) {
        super(invertedSketches, sampleObjectNumber, correlationToAchieve);
    }

    @Override
    protected int[] selectLowCorrelatedSubset(int tuplesLength, float[][] sketchesCorrelations, int retSize) {
        List<Integer[]> population = new ArrayList<>();
        for (int i = 0; i < POPULATION_SIZE; i++) {
            population.add(createSubset(Collections.emptySet(), retSize, sketchesCorrelations.length));
        }
        Comparator<Integer[]> byFitness = Comparator.comparingDouble(subset -> getHighestCorrelation(subset, sketchesCorrelations));
        for (int generation = 0; generation < GENERATIONS; generation++) {
            population.sort(byFitness);
            float best = getHighestCorrelation(population.get(0), sketchesCorrelations);
            if (best <= correlationToAchieve) {
                break;
            }
            if (generation % 100 == 0) {
                LOG.log(Level.INFO, "Generation {0}: the best subset has the highest correlation {1}", new Object[]{generation, best});
            }
            for (int i = POPULATION_SIZE / 2; i < POPULATION_SIZE; i++) {
                Set<Integer> parents = new HashSet<>(Arrays.asList(population.get(random.nextInt(POPULATION_SIZE / 2))));
                parents.addAll(Arrays.asList(population.get(random.nextInt(POPULATION_SIZE / 2))));
                List<Integer> genes = new ArrayList<>(parents);
                Collections.shuffle(genes, random);
                // the child takes all but one bit from its parents; the mutation adds a random one
                population.set(i, createSubset(genes.subList(0, retSize - 1), retSize, sketchesCorrelations.length));
            }
        }
        population.sort(byFitness);
        return Arrays.stream(population.get(0)).mapToInt(Integer::intValue).sorted().toArray();
    }

    private Integer[] createSubset(Collection<Integer> start, int retSize, int candidates) {
        Set<Integer> ret = new HashSet<>(start);
        while (ret.size() < retSize) {
            ret.add(random.nextInt(candidates));
        }
        return ret.toArray(new Integer[0]);
    }
}
