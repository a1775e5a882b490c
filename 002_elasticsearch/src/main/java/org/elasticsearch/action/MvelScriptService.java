/*
 * Compiles an MVEL script string with the injected engine service, then pairs the compiled form
 * with the given variables to make a runnable script.
 */
package org.elasticsearch.action;

import java.util.Map;

import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.mvel.MvelScriptEngineService;

public class MvelScriptService {
    private MvelScriptEngineService mvelScriptEngineService;

    @Inject
    public MvelScriptService(MvelScriptEngineService mvelScriptEngineService) {
        this.mvelScriptEngineService = mvelScriptEngineService;
    }

    /**
     * The script is compiled again on each call, with nothing cached here, so repeated calls with
     * the same text repeat the compile.
     */
    public ExecutableScript executable(String script, Map<String, Object> vars) {
        return mvelScriptEngineService.executable(compile(script), vars);
    }

    private Object compile(String script) {
        return mvelScriptEngineService.compile(script);
    }
}
