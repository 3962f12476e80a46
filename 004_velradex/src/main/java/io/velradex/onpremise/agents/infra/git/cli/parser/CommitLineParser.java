/*
 * Turns one commit header line into CommitParseData. The line must hold exactly six fields joined
 * by "~~~": hash, author name, author mail, author date, committer date and message. Any other
 * line gives null, which tells the caller to try it as a file line instead.
 */
package io.velradex.onpremise.agents.infra.git.cli.parser;

import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData.CommitParseData;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CommitLineParser extends LineParser<CommitParseData> {
    /**
     * Pattern for weekday, month, day, time, year and numeric zone offset. The English locale lets
     * day and month names parse whatever the system locale is.
     */
    final private static String GIT_TIME_FORMAT = "EEE MMM dd HH:mm:ss yyyy Z";

    private DateFormat dateFormat = new SimpleDateFormat(GIT_TIME_FORMAT, Locale.ENGLISH);

    public CommitLineParser(GitWorkMonitor gitWorkMonitor) {
        super(gitWorkMonitor);
    }

    @Override
    public CommitParseData parse(String line) {
        if (StringUtils.isNotEmpty(line)) {
            String[] tokens = line.split("~~~");
            // String.split drops trailing empty tokens, so an empty message gives five tokens. A
            // message that contains "~~~" gives more than six. Both cases return null with no
            // warning.
            if (tokens.length == 6) {
                try {
                    return new CommitParseData(tokens[0], tokens[1], tokens[2],
                            dateFormat.parse(tokens[3]).getTime(),
                            dateFormat.parse(tokens[4]).getTime(),
                            tokens[5]);
                }catch (ParseException e) {
                    // Only a date that fails to parse is reported; the line is then skipped and
                    // null is returned.
                    addSkipLineWarning(line, CommitLineParser.class, e);
                }
            }
        }
        return null;
    }
}
