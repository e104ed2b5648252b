/*
 * Scalar event carrying an optional tag, the implicit flags, the text value and its style, with
 * position rules enforced by the base constructors. toString builds a one-line form: =VAL, then
 * the anchor if present, then the tag only when neither implicit flag is set, then the style text
 * and the filtered value.
 */
package org.snakeyaml.engine.v2.events;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import org.snakeyaml.engine.v2.common.Anchor;
import org.snakeyaml.engine.v2.common.ScalarStyle;
import org.snakeyaml.engine.v2.exceptions.Mark;

/**
 * Event to represent scalar nodes.
 */
public final class ScalarEvent extends NodeEvent {

    public final Optional<String> tag;
    public final ImplicitTuple implicit;
    public final String value;
    public final ScalarStyle style;

    /**
     * Create
     *
     * @param anchor             the anchor
     * @param tag                the tag
     * @param implicit           if the tag can be omitted
     * @param value              string value
     * @param style              scalar style
     * @param startMark the start position in the document
     * @param endMark   the end position in the document
     */
    public ScalarEvent(Optional<Anchor> anchor, Optional<String> tag, ImplicitTuple implicit, String value,
                       ScalarStyle style, Optional<Mark> startMark, Optional<Mark> endMark) {
        super(anchor, startMark, endMark);
        this.tag = Objects.requireNonNull(tag);
        // Unlike tag, value and style, implicit is not null-checked here, yet toString reads both
        // its flags, so it must be non-null before toString is called.
        this.implicit = implicit;
        this.value = Objects.requireNonNull(value);
        this.style = Objects.requireNonNull(style);
    }

    @Override
    public int getEventId() {
        return 7;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("=VAL");
        anchor.ifPresent(new Consumer<Anchor>() {
            @Override
            public void accept(Anchor anchor) {
                builder.append(" &").append(anchor);
            }
        });
        // With implicit flags false and false and tag Optional.of("x"), the output gains " <x>";
        // if either flag is true or the tag is empty, nothing is added.
        if (!implicit.plain && !implicit.nonPlain) {
            tag.ifPresent(new Consumer<String>() {
                @Override
                public void accept(String tag) {
                    builder.append(" <").append(tag).append(">");
                }
            });
        }
        builder.append(" ");
        builder.append(style.toString());
        // CodePointFilter(0) drops every code point of 65535 or more, so the char cast below never
        // truncates; a value of "a" followed by an emoji prints just "a".
        builder.append(value.codePoints()
                .filter(new CodePointFilter(0))
                .mapToObj(new IntFunction<String>() {
                    @Override
                    public String apply(int value) {
                        return String.valueOf((char) value);
                    }
                })
                .collect(Collectors.joining("")));
        return builder.toString();
    }
}
