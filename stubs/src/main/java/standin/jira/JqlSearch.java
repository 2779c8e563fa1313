/*
 * The query is parsed by hand into project and issue type clauses and a list of field patterns,
 * and search filters the stored issues by them. An issue passes when any one pattern finds a
 * match.
 */
package standin.jira;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

/**
 * Stand-in for Jira's search service. It parses only the JQL that the Jira plug-in builds: {@code project = KEY} and
 * {@code issuetype = NAME} clauses joined by AND before a parenthesised OR of
 * {@code issueFunction in issueFieldMatch('', 'summary'|'issuekey', 'regex')}; it finds the issues whose field
 * matches one of the regular expressions (anywhere in the value).
 */
public class JqlSearch implements SearchService {
    private static final Pattern CLAUSE = Pattern.compile("(?i)(project|issuetype)\\s*=\\s*(\"[^\"]*\"|\\S+)");
    private static final Pattern FIELD_MATCH = Pattern.compile(
            "\\G(?:\\s+OR\\s+)?issueFunction\\s+in\\s+issueFieldMatch\\(\\s*''\\s*,\\s*'(summary|issuekey)'\\s*,\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*\\)");
    private static final Map<String, Function<Issue, String>> FIELDS =
            Map.of("summary", Issue::getSummary, "issuekey", Issue::getKey);

    private final JiraServices jira;

    public JqlSearch(JiraServices jira) {
        this.jira = jira;
    }

    /** What was parsed: the clauses by field, and the regular expressions by field. */
    private static final class ParsedQuery implements Query {
        final Map<String, String> clauses = new LinkedHashMap<>();
        final List<Map.Entry<String, Pattern>> matches = new ArrayList<>();
    }

    @Override
    public ParseResult parseQuery(ApplicationUser searcher, String jql) {
        ParsedQuery query = new ParsedQuery();
        MessageSet errors = new MessageSet();
        int group = jql.indexOf("(");
        String[] clauses = group < 0 ? new String[0] : jql.substring(0, group).split("(?i)\\s+AND\\s+", -1);
        for (int i = 0; i < clauses.length - 1; i++) {
            Matcher clause = CLAUSE.matcher(clauses[i].trim());
            if (!clause.matches()) {
                errors.addErrorMessage("Unsupported clause: " + clauses[i]);
                continue;
            }
            query.clauses.put(clause.group(1).toLowerCase(), clause.group(2).replace("\"", ""));
        }
        String rest = group < 0 ? "" : jql.substring(group).trim();
        if (group < 0 || !clauses[clauses.length - 1].isBlank() || !rest.endsWith(")")) {
            errors.addErrorMessage("Unsupported query: " + jql);
            return new ParseResult(query, errors);
        }
        String inner = rest.substring(1, rest.length() - 1).trim();
        Matcher match = FIELD_MATCH.matcher(inner);
        int end = 0;
        while (match.find()) {
            end = match.end();
            String regex = match.group(2).replaceAll("\\\\(.)", "$1");
            try {
                query.matches.add(Map.entry(match.group(1), Pattern.compile(regex)));
            } catch (PatternSyntaxException e) {
                errors.addErrorMessage("Invalid regular expression: " + e.getDescription());
            }
        }
        if (end != inner.length() || end == 0) {
            errors.addErrorMessage("Unsupported query: " + jql);
        }
        return new ParseResult(query, errors);
    }

    @Override
    public SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) {
        ParsedQuery parsed = (ParsedQuery) query;
        String project = parsed.clauses.get("project");
        String issueType = parsed.clauses.get("issuetype");
        return new SearchResults(jira.issues.values().stream()
                .filter(issue -> project == null || project.equalsIgnoreCase(issue.getProjectObject().getKey()))
                .filter(issue -> issueType == null || issueType.equalsIgnoreCase(issue.getIssueType().getName()))
                .filter(issue -> parsed.matches.stream().anyMatch(
                        match -> match.getValue().matcher(FIELDS.get(match.getKey()).apply(issue)).find()))
                .limit(pager.getMax())
                .collect(Collectors.toList()));
    }
}
