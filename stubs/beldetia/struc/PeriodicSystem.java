/*
 * Stand-in for the maker's toolkit class beldetia.struc.PeriodicSystem: element symbols, names,
 * standard valences and element groups, with the members this project calls. Not the maker's code.
 */
package beldetia.struc;

public class PeriodicSystem {
    static final String[] SYMBOLS = ("X H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr Mn Fe Co Ni Cu Zn"
            + " Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu Gd Tb"
            + " Dy Ho Er Tm Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb Bi Po At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf Es Fm"
            + " Md No Lr Rf Db Sg Bh Hs Mt Ds Rg Cn Nh Fl Mc Lv Ts Og").split(" ");
    static final String[] NAMES = ("X hydrogen helium lithium beryllium boron carbon nitrogen oxygen fluorine neon"
            + " sodium magnesium aluminium silicon phosphorus sulfur chlorine argon potassium calcium scandium titanium"
            + " vanadium chromium manganese iron cobalt nickel copper zinc gallium germanium arsenic selenium bromine"
            + " krypton rubidium strontium yttrium zirconium niobium molybdenum technetium ruthenium rhodium palladium"
            + " silver cadmium indium tin antimony tellurium iodine xenon caesium barium lanthanum cerium praseodymium"
            + " neodymium promethium samarium europium gadolinium terbium dysprosium holmium erbium thulium ytterbium"
            + " lutetium hafnium tantalum tungsten rhenium osmium iridium platinum gold mercury thallium lead bismuth"
            + " polonium astatine radon francium radium actinium thorium protactinium uranium neptunium plutonium"
            + " americium curium berkelium californium einsteinium fermium mendelevium nobelium lawrencium rutherfordium"
            + " dubnium seaborgium bohrium hassium meitnerium darmstadtium roentgenium copernicium nihonium flerovium"
            + " moscovium livermorium tennessine oganesson").split(" ");

    /** Standard valences (oxidation states as the name parser uses them) of the main-group elements. */
    static int[] valences(int atno) {
        switch (atno) {
            case 1: case 3: case 9: case 11: case 19: case 37: case 55: return new int[]{1};
            case 4: case 12: case 20: case 38: case 56: case 30: case 48: return new int[]{2};
            case 5: case 13: case 31: case 49: return new int[]{3};
            case 6: case 14: case 32: return new int[]{4};
            case 50: case 82: return new int[]{2, 4};
            case 7: return new int[]{3, 5};
            case 15: case 33: case 51: case 83: return new int[]{3, 5};
            case 8: return new int[]{2};
            case 16: case 34: case 52: return new int[]{2, 4, 6};
            case 17: case 35: case 53: case 85: return new int[]{1, 3, 5, 7};
            default: return new int[0];
        }
    }

    public static int getElementCount() {
        return SYMBOLS.length - 1;
    }

    public static String getName(int atno) {
        return atno > 0 && atno < NAMES.length ? NAMES[atno] : "";
    }

    public static String getSymbol(int atno) {
        return atno >= 0 && atno < SYMBOLS.length ? SYMBOLS[atno] : "R";
    }

    /** @return the atomic number of the symbol, or -1 if it is not an element symbol */
    public static int findAtomicNumber(String symbol) {
        for (int i = 1; i < SYMBOLS.length; i++) {
            if (SYMBOLS[i].equals(symbol)) return i;
        }
        return -1;
    }

    public static boolean isAlkalineEarthMetal(int atno) {
        return atno == 4 || atno == 12 || atno == 20 || atno == 38 || atno == 56 || atno == 88;
    }

    public static boolean isLanthanideMetal(int atno) {
        return atno >= 57 && atno <= 71;
    }

    public static boolean isTransitionMetal(int atno) {
        return (atno >= 21 && atno <= 30) || (atno >= 39 && atno <= 48) || (atno >= 72 && atno <= 80)
                || (atno >= 104 && atno <= 112);
    }

    public static boolean isMetal(int atno) {
        return atno == 3 || atno == 11 || atno == 19 || atno == 37 || atno == 55 || atno == 87
                || isAlkalineEarthMetal(atno) || isTransitionMetal(atno) || isLanthanideMetal(atno)
                || (atno >= 89 && atno <= 103) || isOtherMetal(atno);
    }

    /** Post-transition ("other") metals. */
    public static boolean isOtherMetal(int atno) {
        return atno == 13 || atno == 31 || atno == 49 || atno == 50 || atno == 81 || atno == 82 || atno == 83
                || atno == 84 || atno == 113 || atno == 114 || atno == 115 || atno == 116;
    }
}
