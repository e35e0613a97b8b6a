// Stand-in for the AgentWeb library (not served by any registry): its chrome client base class,
// which pages subclass.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
