/*
 * Maps lowercase letters, digits and punctuation to dot/dash sequences and turns them into display
 * items. One insertion-ordered map serves both single lookups through getCode and list building
 * through buildFiltered. buildFiltered keeps the entries whose character class matches a bit mask
 * and wraps each one in a MorseItem with its uppercase label, rendered code text and raw array.
 */
package app.morse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MorseTable
{
    /**
     * Raw map from boxed Character to int[]; its insertion order (letters, digits, punctuation) is
     * the order of every built list.
     */
    private LinkedHashMap codes;

    public MorseTable()
    {
        this.populate();
    }

    // 1 = dot, 2 = dash
    private void populate()
    {
        // Capacity 128 leaves room for all 49 entries without rehashing.
        this.codes = new LinkedHashMap(128);

        // Keys are lowercase only, so getCode('A') finds nothing and returns null.
        this.codes.put('a', new int[] { 1, 2 });
        this.codes.put('b', new int[] { 2, 1, 1, 1 });
        this.codes.put('c', new int[] { 2, 1, 2, 1 });
        this.codes.put('d', new int[] { 2, 1, 1 });
        this.codes.put('e', new int[] { 1 });
        this.codes.put('f', new int[] { 1, 1, 2, 1 });
        this.codes.put('g', new int[] { 2, 2, 1 });
        this.codes.put('h', new int[] { 1, 1, 1, 1 });
        this.codes.put('i', new int[] { 1, 1 });
        this.codes.put('j', new int[] { 1, 2, 2, 2 });
        this.codes.put('k', new int[] { 2, 1, 2 });
        this.codes.put('l', new int[] { 1, 2, 1, 1 });
        this.codes.put('m', new int[] { 2, 2 });
        this.codes.put('n', new int[] { 2, 1 });
        this.codes.put('o', new int[] { 2, 2, 2 });
        this.codes.put('p', new int[] { 1, 2, 2, 1 });
        this.codes.put('q', new int[] { 2, 2, 1, 2 });
        this.codes.put('r', new int[] { 1, 2, 1 });
        this.codes.put('s', new int[] { 1, 1, 1 });
        this.codes.put('t', new int[] { 2 });
        this.codes.put('u', new int[] { 1, 1, 2 });
        this.codes.put('v', new int[] { 1, 1, 1, 2 });
        this.codes.put('w', new int[] { 1, 2, 2 });
        this.codes.put('x', new int[] { 2, 1, 1, 2 });
        this.codes.put('y', new int[] { 2, 1, 2, 2 });
        this.codes.put('z', new int[] { 2, 2, 1, 1 });

        this.codes.put('1', new int[] { 1, 2, 2, 2, 2 });
        this.codes.put('2', new int[] { 1, 1, 2, 2, 2 });
        this.codes.put('3', new int[] { 1, 1, 1, 2, 2 });
        this.codes.put('4', new int[] { 1, 1, 1, 1, 2 });
        this.codes.put('5', new int[] { 1, 1, 1, 1, 1 });
        this.codes.put('6', new int[] { 2, 1, 1, 1, 1 });
        this.codes.put('7', new int[] { 2, 2, 1, 1, 1 });
        this.codes.put('8', new int[] { 2, 2, 2, 1, 1 });
        this.codes.put('9', new int[] { 2, 2, 2, 2, 1 });
        this.codes.put('0', new int[] { 2, 2, 2, 2, 2 });

        // Punctuation codes run from five to seven symbols, unlike the fixed five of the digits.
        this.codes.put('.', new int[] { 1, 2, 1, 2, 1, 2 });
        this.codes.put(':', new int[] { 2, 2, 2, 1, 1, 1 });
        this.codes.put(',', new int[] { 2, 2, 1, 1, 2, 2 });
        this.codes.put(';', new int[] { 2, 1, 2, 1, 2, 1 });
        this.codes.put('=', new int[] { 2, 1, 1, 1, 2 });
        this.codes.put('?', new int[] { 1, 1, 2, 2, 1, 1 });
        this.codes.put('!', new int[] { 2, 1, 2, 1, 2, 2 });
        this.codes.put('/', new int[] { 2, 1, 1, 2, 1 });
        this.codes.put('(', new int[] { 2, 1, 2, 2, 1 });
        this.codes.put(')', new int[] { 2, 1, 2, 2, 1, 2 });
        this.codes.put('$', new int[] { 1, 1, 1, 2, 1, 1, 2 });
        this.codes.put('@', new int[] { 1, 2, 2, 1, 2, 1 });
        this.codes.put('+', new int[] { 1, 2, 1, 2, 1 });
    }

    // mode bits: 0x1 = letters, 0x10 = digits, 0x100 = punctuation
    private boolean matchesMode(char ch, int mode)
    {
        // Each lowercase letter tests bit 0x1, each digit 0x10 and each mapped punctuation mark
        // 0x100; every other character, uppercase included, returns false.
        switch (ch)
        {
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
            case 'g':
            case 'h':
            case 'i':
            case 'j':
            case 'k':
            case 'l':
            case 'm':
            case 'n':
            case 'o':
            case 'p':
            case 'q':
            case 'r':
            case 's':
            case 't':
            case 'u':
            case 'v':
            case 'w':
            case 'x':
            case 'y':
            case 'z':
                return ((mode & 0x1) != 0);
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '0':
                return ((mode & 0x10) != 0);
            case '.':
            case ':':
            case ',':
            case ';':
            case '=':
            case '?':
            case '!':
            case '/':
            case '(':
            case ')':
            case '$':
            case '@':
            case '+':
                return ((mode & 0x100) != 0);
        }
        return false;
    }

    public int[] getCode(Character ch)
    {
        // Returns the table's own array, not a copy, so a caller that writes into it changes later
        // lookups and items; unmapped keys give null.
        return (int[])(this.codes.get(ch));
    }

    public ArrayList buildAll()
    {
        // buildFiltered treats 0x1111 as "everything" and skips the per-character test.
        return this.buildFiltered(0x1111);
    }

    public ArrayList buildFiltered(int mode)
    {
        // Sized for the full table even when the mask keeps fewer entries.
        ArrayList items = new ArrayList(this.codes.size());

        for (Object e : this.codes.entrySet()) {
            Map.Entry<Character, int[]> me = (Map.Entry<Character, int[]>)e;
            // Mask 0x11 keeps letters and digits, 0x100 only punctuation, and 0 keeps nothing,
            // giving an empty list.
            if (mode != 0x1111 && !matchesMode(me.getKey(), mode)) {
                continue;
            }
            // The label is uppercased for display, while the item keeps the same int[] held by the
            // map.
            MorseItem item = new MorseItem(me.getKey().toString().toUpperCase(),
                                           AppUtils.toMorseString(me.getValue()),
                                           me.getValue());
            items.add(item);
        }

        return items;
    }
}
