package io.velradex.onpremise.agents.tests;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A test the customer marked as ignored: its name, what was ignored (a class, a method, a feature
 * or a scenario), the marker that ignored it (e.g. "@org.junit.Ignore", "@ignore") and the reason
 * given with it, if any.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class IgnoredTest {
    /**
     * Lombok equality covers all four fields. The same test ignored by another marker or with
     * another reason is therefore a separate entry.
     */
    private String testName;
    private String ignoreScope;
    private String ignoreSource;
    private String reason;
}
