// Replacement for AgentWeb, which Maven Central does not serve: only what this app calls.
package com.just.agentweb;

public class DefaultWebClient {

    /** How a link that another app opens is followed. */
    public enum OpenOtherPageWays {
        ASK
    }
}
