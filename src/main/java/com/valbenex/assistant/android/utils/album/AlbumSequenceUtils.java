/*
 * Builds a story's page layout as a list of strings, each a page's image count, with "1.5" for one
 * image beside text, "0.5" for text alone and a trailing "0" as padding. sequenceStory reuses the
 * stored layout or creates one, adds or removes pages until the integer parts match the selected
 * image count, moves text by the story's line count, and pads to an even page count. The insert
 * and remove helpers edit the list the story holds.
 */
package com.valbenex.assistant.android.utils.album;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.bean.album.Story;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AlbumSequenceUtils {
    private static Random RANDOM = new Random();

    public static List<String> sequenceStory(Story story) {
        List<String> sequences = story.getSequence_list();
        if (sequences == null || sequences.isEmpty()) {
            sequences = createSequences(story);
        } else {
            // Drops the padding "0" from an earlier run so it is not counted as a page.
            if ("0".equals(sequences.get(sequences.size() - 1))){
                sequences.remove(sequences.size()-1);
            }
            int totalSequence = 0;
            for (String sequence : sequences) {
                // Integer parts only: "1.5" adds 1 and "0.5" adds 0, so ["1.5","2"] totals 3.
                totalSequence += (int) Float.parseFloat(sequence);
            }
            // Example: 5 selected images against a total of 3 leaves 2 to place; a negative value
            // means pages must lose images.
            int needSequence = story.getSelectedImages().size() - totalSequence;
            if (needSequence > 0) {
                sequences = insertSequence(story, needSequence);
            }
            if (needSequence < 0) {
                sequences = removeSequence(story, needSequence);
            }
        }
        // Short text fits beside an image, so a text-only "0.5" folds into the page before it as
        // "1.5"; a "0.5" that is the first page has none before it and stays.
        if (story.getDetailLines() <= Configs.ALBUM_MAX_MIX_TEXT_LINES && !story.getSelectedImages().isEmpty()) {
            int iter = findTargetPosition(sequences, "0.5");
            if (iter > 0) {
                sequences.set(iter - 1, "1.5");
                sequences.remove(iter);
            }
        }
        if (story.getDetailLines() > Configs.ALBUM_MAX_MIX_TEXT_LINES) {
            // Long text no longer fits beside an image, so the first "1.5" splits into an image
            // page followed by a text page.
            int iter = findTargetPosition(sequences, "1.5");
            if (iter != -1) {
                sequences.set(iter, "1");
                sequences.add(iter + 1, "0.5");
            }
        }
        if (sequences.size() % 2 == 1) {
            sequences.add("0");
        }
        return sequences;
    }

    /*
        find the position of specified number in sequences
     */
    private static int findTargetPosition(List<String> sequences, String targetLines) {
        // Returns the index of the first match, or -1 when there is none.
        int position = -1;
        for (int j = 0; j < sequences.size(); j++) {
            if (targetLines.equals(sequences.get(j))) {
                position = j;
                break;
            }
        }
        return position;
    }


    /*
        create sequences from story
     */
    public static List<String> createSequences(Story story) {
        List<String> sequences = new ArrayList<String>();
        // Short or missing text shares the first page with the first image; longer text gets its
        // own "0.5" page after an image page.
        if (story.getDetail() == null || story.getDetailLines() < Configs.ALBUM_MAX_MIX_TEXT_LINES) {
            sequences.add("1.5");
        } else {
            sequences.add("1");
            sequences.add("0.5");
        }
        story.setSequence_list(sequences);
        // The first page already holds one image, hence size() - 1; with 3 images and short text
        // this can give ["1.5","1","1"], then padded with "0".
        insertSequence(story, story.getSelectedImages().size() - 1);
        if (sequences.size() % 2 == 1) {
            sequences.add("0");
        }
        return sequences;
    }

    private static List<String> insertSequence(Story story, int needSequence) {
        List<String> sequences = story.getSequence_list();
        if (story.getDetail() == null || story.getDetailLines() < Configs.ALBUM_MAX_MIX_TEXT_LINES) {
            // A text-only layout takes its first image by turning "0.5" into "1.5", which uses up
            // one needed image.
            if (sequences.size() == 1 && sequences.get(0).equals("0.5")) {
                sequences.set(0, "1.5");
                needSequence -= 1;
            }
        }
        while (needSequence > 0) {
            // randomSequence never returns more than needSequence, so the loop ends at exactly
            // zero.
            int pageCount = randomSequence(RANDOM, needSequence);
            needSequence -= pageCount;
            sequences.add(Integer.toString(pageCount));
        }

        return sequences;
    }

    private static List<String> removeSequence(Story story, int needSequence) {
        List<String> sequences = story.getSequence_list();
        int totalSequence = 0;
        for (String sequence : story.getSequence_list()) {
            totalSequence += (int) Float.parseFloat(sequence);
        }
        // Removing every image leaves a single text-only page.
        if (totalSequence == -needSequence) {
            sequences.clear();
            sequences.add("0.5");
        } else {
            // needSequence is negative here; each pass takes one image from the end and adds one,
            // e.g. ["1","2"] with -2 becomes ["1","1"] then ["1"].
            while (needSequence != 0) {
                String sequence = sequences.get(sequences.size() - 1);
                switch (sequence) {
                    case "1":
                        sequences.remove(sequences.size() - 1);
                        needSequence += 1;
                        break;
                    case "1.5":
                        sequences.set(sequences.size() - 1, "0.5");
                        needSequence += 1;
                        break;
                    case "2":
                        sequences.set(sequences.size() - 1, "1");
                        needSequence += 1;
                        break;
                    case "0.5":
                        sequences.remove(0);
                        needSequence += 1;
                        break;
                    case "4":
                        sequences.remove(sequences.size() - 1);
                        sequences.add("2");
                        sequences.add("1");
                        needSequence += 1;
                        break;
                    default:
                        needSequence += 1;
                        break;
                }
            }
        }
        return sequences;
    }

    public static int randomSequence(Random random, int needSequence) {
        String sequence = "1";
        if (needSequence == 1) {
            sequence = "1";
        } else {
            // The modulus bounds the choice: needSequence 2 allows only 1, 3 allows 1 or 2, and 4
            // or more allows 1, 2 or 4.
            switch (Math.abs(random.nextInt()) % (needSequence <= 3 ? needSequence - 1 : 3)) {
                case 0:
                    sequence = "1";
                    break;
                case 1:
                    sequence = "2";
                    break;
                case 2:
                    sequence = "4";
                    break;
                default:
                    sequence = "4";
                    break;
            }
        }
        return Integer.parseInt(sequence);
    }
}
