package standin.confluence;

import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;
import com.atlassian.webresource.api.assembler.WebResourceAssembler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Atlassian's page builder service: records the web resources required. */
public class WebResources implements PageBuilderService, WebResourceAssembler, RequiredResources {
    private final List<String> required = new CopyOnWriteArrayList<>();

    @Override
    public WebResourceAssembler assembler() {
        // One assembler serves all requests, so requirements pile up; Atlassian's service keeps
        // one per request.
        return this;
    }

    @Override
    public RequiredResources resources() {
        return this;
    }

    @Override
    public RequiredResources requireWebResource(String moduleCompleteKey) {
        required.add(moduleCompleteKey);
        return this;
    }

    public List<String> getRequired() {
        return required;
    }
}
