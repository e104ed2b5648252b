/*
 * Builds the fixed list of handwriting training prompts for a requested prompt type. Kana and
 * Latin prompts come from one character string per category, one prompt per character. Symbol
 * prompts come from the shared SYMBOLS table, and formula prompts are delegated to
 * FormulaGenerator. Types 4 to 7 yield an empty list. Every prompt built here gets an id made of a
 * category prefix plus its text, and the source "builtin".
 */
package com.melrorio.xime.handwriting.training;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class BuiltinTrainingPrompts {
    /**
     * Each pair holds the character shown to the user first and its LaTeX form second. Case 2
     * turns the first into the prompt text and id suffix, and passes the second as the fourth
     * TrainingPrompt argument. Braces map to escaped forms because bare braces group in LaTeX.
     */
    public static final List<Pair<String, String>> SYMBOLS = CollectionsKt.listOf(
            new Pair("+", "+"), new Pair("\u2212", "-"), new Pair("\u00d7", "\\times"), new Pair("\u00f7", "\\div"), new Pair("=", "="),
            new Pair("\u2260", "\\neq"), new Pair("\u2248", "\\approx"), new Pair("\u2261", "\\equiv"), new Pair("<", "<"), new Pair(">", ">"),
            new Pair("\u2264", "\\leq"), new Pair("\u2265", "\\geq"), new Pair("\u00b1", "\\pm"), new Pair("\u221e", "\\infty"), new Pair("\u221a", "\\sqrt{}"),
            new Pair("\u2211", "\\sum"), new Pair("\u220f", "\\prod"), new Pair("\u222b", "\\int"), new Pair("\u222e", "\\oint"), new Pair("\u2202", "\\partial"),
            new Pair("\u2207", "\\nabla"), new Pair("\u2032", "'"), new Pair("\u00b0", "^{\\circ}"), new Pair("!", "!"), new Pair("(", "("),
            new Pair(")", ")"), new Pair("[", "["), new Pair("]", "]"), new Pair("{", "\\{"), new Pair("}", "\\}"),
            new Pair("|", "|"), new Pair("/", "/"), new Pair(",", ","), new Pair(".", "."), new Pair("\u22c5", "\\cdot"),
            new Pair("\u2026", "\\ldots"), new Pair("\u2208", "\\in"), new Pair("\u2209", "\\notin"), new Pair("\u2282", "\\subset"), new Pair("\u2286", "\\subseteq"),
            new Pair("\u222a", "\\cup"), new Pair("\u2229", "\\cap"), new Pair("\u2205", "\\emptyset"), new Pair("\u2200", "\\forall"), new Pair("\u2203", "\\exists"),
            new Pair("\u00ac", "\\neg"), new Pair("\u2227", "\\wedge"), new Pair("\u2228", "\\vee"), new Pair("\u2192", "\\rightarrow"), new Pair("\u21d2", "\\Rightarrow"),
            new Pair("\u21d4", "\\Leftrightarrow"), new Pair("\u21a6", "\\mapsto"), new Pair("\u221d", "\\propto"), new Pair("\u2220", "\\angle"), new Pair("\u22a5", "\\perp"),
            new Pair("\u2225", "\\parallel"), new Pair("\u25b3", "\\triangle"), new Pair("\u03b1", "\\alpha"), new Pair("\u03b2", "\\beta"), new Pair("\u03b3", "\\gamma"),
            new Pair("\u03b4", "\\delta"), new Pair("\u03b5", "\\varepsilon"), new Pair("\u03b6", "\\zeta"), new Pair("\u03b7", "\\eta"), new Pair("\u03b8", "\\theta"),
            new Pair("\u03bb", "\\lambda"), new Pair("\u03bc", "\\mu"), new Pair("\u03bd", "\\nu"), new Pair("\u03be", "\\xi"), new Pair("\u03c0", "\\pi"),
            new Pair("\u03c1", "\\rho"), new Pair("\u03c3", "\\sigma"), new Pair("\u03c4", "\\tau"), new Pair("\u03c6", "\\varphi"), new Pair("\u03c7", "\\chi"),
            new Pair("\u03c8", "\\psi"), new Pair("\u03c9", "\\omega"), new Pair("\u0393", "\\Gamma"), new Pair("\u0394", "\\Delta"), new Pair("\u0398", "\\Theta"),
            new Pair("\u039b", "\\Lambda"), new Pair("\u03a0", "\\Pi"), new Pair("\u03a3", "\\Sigma"), new Pair("\u03a6", "\\Phi"), new Pair("\u03a8", "\\Psi"),
            new Pair("\u03a9", "\\Omega"), new Pair("\u211d", "\\mathbb{R}"), new Pair("\u2115", "\\mathbb{N}"), new Pair("\u2124", "\\mathbb{Z}"), new Pair("\u211a", "\\mathbb{Q}"),
            new Pair("\u2102", "\\mathbb{C}")
    );

    /**
     * Cases 0 to 2 build a fresh list on every call, so callers may change it without affecting
     * later calls. Because the switch keys on ordinal, adding a constant in the middle of
     * TrainingPromptType would hand every later type the wrong list.
     */
    public static List<TrainingPrompt> prompts(TrainingPromptType promptType) {
        // Cases follow the declaration order of TrainingPromptType.
        switch (promptType.ordinal()) {
            case 0:
                // The string is split per UTF-16 char. This works because each kana here is a
                // single char, so the string order becomes the prompt order. Small kana and the
                // long vowel mark count as prompts of their own.
                char[] kana = "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをんがぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽぁぃぅぇぉっゃゅょゎアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワヲンガギグゲゴザジズゼゾダヂヅデドバビブベボパピプペポァィゥェォッャュョヮヴー".toCharArray();
                ArrayList<TrainingPrompt> kanaPrompts = new ArrayList<>(kana.length);
                for (char c : kana) {
                    // For example, あ gives the id "kana:あ" with text "あ". The fourth argument is
                    // null because kana carry no LaTeX form.
                    kanaPrompts.add(new TrainingPrompt("kana:" + c, promptType, String.valueOf(c), null, "builtin", false, null, false, null));
                }
                return kanaPrompts;
            case 1:
                // 26 capitals, 26 lowercase letters and 10 digits give 62 prompts.
                char[] latin = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
                ArrayList<TrainingPrompt> latinPrompts = new ArrayList<>(latin.length);
                for (char c : latin) {
                    // Case is kept in the id, so "latin:A" and "latin:a" stay distinct.
                    latinPrompts.add(new TrainingPrompt("latin:" + c, promptType, String.valueOf(c), null, "builtin", false, null, false, null));
                }
                return latinPrompts;
            case 2:
                // SYMBOLS is a Collection, so its real size is used as the capacity. The 10 only
                // applies to iterables that do not report a size.
                ArrayList<TrainingPrompt> symbolPrompts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(SYMBOLS, 10));
                for (Pair<String, String> pair : SYMBOLS) {
                    String first = pair.getFirst();
                    String second = pair.getSecond();
                    // The pair ("+", "+") yields the id "symbol:+", the text "+" and the LaTeX
                    // "+".
                    symbolPrompts.add(new TrainingPrompt("symbol:" + first, promptType, first, second, "builtin", false, null, false, null));
                }
                return symbolPrompts;
            case 3:
                return FormulaGenerator.INSTANCE.prompts();
            case 4:
            case 5:
            case 6:
            case 7:
                // Types 4 to 7 have no built-in prompts.
                return CollectionsKt.emptyList();
            default:
                // This is reached only when the ordinal falls outside 0 to 7, for example after a
                // constant is added to the enum without a case here.
                throw new NoWhenBranchMatchedException();
        }
    }
}
