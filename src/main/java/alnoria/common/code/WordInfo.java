package alnoria.common.code;

/**
 * One dictionary, history or favorite entry. iDictType is the dictionary the word belongs to.
 */
public class WordInfo {
    private final String sWord;
    public String sPhonetic;
    public int iDictType;

    public WordInfo(String word, String phonetic, int dictType) {
        sWord = word;
        // A null phonetic becomes "", so getters never hand out null. The word itself cannot
        // change.
        sPhonetic = phonetic == null ? "" : phonetic;
        iDictType = dictType;
    }

    public String getWord() {
        return sWord;
    }
}
