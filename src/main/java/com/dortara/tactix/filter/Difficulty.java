/*
 * Defines five difficulty levels, each with a key and a display label, and static helpers that
 * read labels by declaration order.
 */
package com.dortara.tactix.filter;

public enum Difficulty {
    EASIEST ("easiest","Easiest"),
    EASY ("easy","Easy"),
    LIGHT ("light","Light"),
    MEDIUM("medium","Medium"),
    HARD ("hard","Hard");

    private final String key;
    private final String label;
    Difficulty(String key,String label){
        this.key = key;
        this.label = label;
    }

    public String getLabel(){
        return label;
    }
    
    public static int count(){
        // The count is hard-coded to match the five constants, so it must change when a constant
        // is added or removed.
        return 5;
    }

    public static String labelAt(int index){
        // The index follows declaration order, so 0 gives Easiest and 4 gives Hard; any other
        // index throws ArrayIndexOutOfBoundsException.
        return Difficulty.values()[index].getLabel();
    }
    
    public static String[] labels(){
        Difficulty[] diffs = Difficulty.values();
        String[] difficulties = new String[diffs.length];
        // The index starts at -1 because the pre-increment moves it to 0 before the first write.
        int idx = -1;
        for (Difficulty diff:diffs){
            difficulties[++idx] = diff.getLabel();
        }
        return difficulties;
    }
}
