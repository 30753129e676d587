package app.morse;

/**
 * One row of the Morse table: the shown text, its dot/dash string and the code it came from.
 */
public class MorseItem
{
    public String text;
    public String morse;
    public int[] code;

    public MorseItem(String text, String morse, int[] code)
    {
        this.text = text;
        this.morse = morse;
        this.code = code;
    }
}
