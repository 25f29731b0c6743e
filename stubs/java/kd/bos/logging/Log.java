/*
 * Plain stand-in for the platform's Log: plain lines on stderr, each {} filled with the next
 * argument, and a trailing throwable's stack trace printed.
 */
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        print("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        print("WARN", message, args);
    }

    public void error(String message, Object... args) {
        print("ERROR", message, args);
    }

    private void print(String level, String message, Object[] args) {
        StringBuilder line = new StringBuilder(level).append(' ').append(name).append(" - ");
        int from = 0;
        int arg = 0;
        for (int at = message.indexOf("{}"); at >= 0 && arg < args.length; at = message.indexOf("{}", from)) {
            line.append(message, from, at).append(args[arg++]);
            from = at + 2;
        }
        System.err.println(line.append(message.substring(from)));
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace();
        }
    }
}
