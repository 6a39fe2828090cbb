/*
 * Reads the mod's Java sources as text to gather every translation key the code can pass to the
 * two call names it looks for, with the number of format arguments each call site supplies. It
 * then checks the bundled en_us and zh_cn files against that set. The @BeforeAll step fills the
 * static maps: comment-stripped sources by relative path, loaded enum classes by simple name, each
 * key's set of argument counts, and the expressions no rule explains. resolve turns a key
 * expression into keys by trying literals, ternaries, the FAMILIES prefixes, enum constants, the
 * INDIRECT table, and finally translationKey() on typed variables, reading enum keys by
 * reflection. The three tests only read those maps.
 */
package com.example.globalshop;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.example.globalshop.feature.checkin.CheckinService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Collects from the sources every translation key the code can produce and checks the language files. */
class LanguageFilesTest {
    /**
     * Relative, so it resolves against the working directory, and the tests must run from the
     * project root for Files.walk to find the sources.
     */
    private static final Path SRC = Path.of("src/main/java/com/example/globalshop");
    /**
     * Group 1 is an explicit position, such as the 2 in %2$s, and group 2 is the conversion letter
     * or %. The $ alternative matches a lone % at the very end with an empty group 2, which the
     * argument test then reports as unsupported.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static final Pattern COMMENT_OR_STRING =
            Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*+\"|'(?:[^'\\\\]|\\\\.)*+'|//[^\n]*|/\\*(?s:.*?)\\*/");
    /**
     * Group 1 is the text between the quotes with its escapes left as written; only a
     * whole-expression literal matches.
     */
    private static final Pattern LITERAL = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
    /** A method declaration; its name is group 1. */
    private static final String METHOD = "[\\w>\\]]\\s+(?!(?:if|for|while|switch|catch|synchronized|return|new|else)"
            + "\\b)(\\w+)\\s*\\((?:[^;{}()]++|\\([^()]*+\\))*+\\)\\s*(?:throws\\s+[\\w., ]+)?\\{";

    /** Lines allowed to leave out one argument (1-based); every other line uses all it is given. */
    private static final Map<String, Integer> UNUSED_ARGS_OK = Map.of(
            // TradeLogEntry.toComponent passes the seller as %6$s; for the server shop it is always "?".
            "globalshop.log.server_shop", 6,
            // ShopCommand.listMail passes the days left as %5$s; a lapsed mail always has 0 left.
            "globalshop.command.mail_line_lapsed", 5,
            // ShopCommand.vipInfo passes the days left; for a non-member it is always 0.
            "globalshop.vip.info_plain", 1);

    /**
     * A TreeMap, so files are walked and unresolved sites reported in path order.
     */
    private static final Map<String, String> SOURCES = new TreeMap<>();
    /**
     * A list per simple name, because nested enums in different classes can share one. enumKeys
     * picks the first that declares translationKey().
     */
    private static final Map<String, List<Class<?>>> ENUMS = new HashMap<>();
    /**
     * A sorted set per key, so first() gives the fewest arguments any call site passes, which is
     * what the argument test checks against.
     */
    private static final Map<String, TreeSet<Integer>> COUNTS = new TreeMap<>();
    private static final List<String> UNRESOLVED = new ArrayList<>();
    /**
     * Names of the result enums SelfTest loops over; their keys go into BOTH_LANGUAGES and must
     * appear in zh_cn as well.
     */
    private static final Set<String> SELFTEST_ENUMS = new TreeSet<>();
    private static final Set<String> BOTH_LANGUAGES = new TreeSet<>();

    /** A key and the argument count it gets, or null for the count of the call site. */
    private record Key(String name, Integer args) {}
    /**
     * at is the offset of the call name in the stripped source; args are the top-level argument
     * texts, stripped.
     */
    private record Call(int at, List<String> args) {}
    /**
     * file is a path prefix relative to SRC, matched with startsWith, so a folder prefix covers
     * every file below it.
     */
    private record Family(String file, String regex, Function<String, List<Key>> keys) {}

    /** Keys built at run time as "prefix" + expression; the regex captures the prefix. */
    private static final List<Family> FAMILIES = List.of(
            // The check-in screen loops over days 1..DAYS; the packet names only a day collect() accepted.
            new Family("feature/checkin/", "\"(globalshop\\.checkin\\.day)\" \\+ [\\w.]+", prefix -> keys(
                    IntStream.rangeClosed(1, CheckinService.DAYS).mapToObj(day -> prefix + day))),
            // TradeLogScreen: line.kind() is the name of a TradeLogEntry.Kind.
            new Family("feature/tradelog/client/TradeLogScreen.java",
                    "\"(globalshop\\.logtype\\.)\" \\+ line\\.kind\\(\\)\\.toLowerCase\\(Locale\\.ROOT\\)",
                    prefix -> keys(Stream.of(ENUMS.get("Kind").get(0).getEnumConstants())
                            .map(kind -> prefix + ((Enum<?>) kind).name().toLowerCase(Locale.ROOT)))));

    /** Keys held in variables, by "file method expression" (method * for any). */
    private static final Map<String, Function<String, List<Key>>> INDIRECT = Map.ofEntries(
            Map.entry("ShopCommand.java help key", rel -> keys(splitArgs(SOURCES.get(rel), find(SOURCES.get(rel),
                    "for\\s*\\(\\s*String\\s+key\\s*:\\s*new\\s+String\\[\\]\\s*\\{").end())
                    .stream().map(LanguageFilesTest::literal))),
            // ShopScreen.Tab#label(): the key given to the Tab constant's constructor.
            Map.entry("ShopScreen.java label this.key", rel -> keys(
                    Stream.of(ENUMS.get("Tab").get(0).getEnumConstants()).map(tab -> member(tab, "key")))),
            Map.entry("ShopScreen.java * statusKey", rel -> statusKeys()),
            Map.entry("ServerShopActionResultPacket.java send successKey", rel -> successKeys("send")),
            Map.entry("ServerShopActionResultPacket.java sendAdmin successKey", rel -> successKeys("sendAdmin")),
            // Shown without arguments only when the result is not a success: a ServerShopResult key.
            Map.entry("ServerShopActionResultPacket.java * key", rel -> enumKeys("ServerShopResult", 0)),
            Map.entry("AuctionService.java notify chatKey", rel -> notifyKeys(1)),
            Map.entry("AuctionToastPacket.java message key", rel -> notifyKeys(3)),
            Map.entry("AuctionScreen.java barButton key", rel -> helperArg(rel, "barButton", 3)),
            Map.entry("AuctionScreen.java label key", rel -> helperArg(rel, "label", 1)),
            Map.entry("TeleportCommand.java reply successKey", rel -> helperArg(rel, "reply", 2)),
            Map.entry("TeleportActionPacket.java report successKey", rel -> helperArg(rel, "report", 2)),
            // Accessors: ServerShopSavedData.LogLine#action(), Mail#source(), and MailView#sourceKey(), which
            // MailView.of fills with Mail.Source#translationKey().
            Map.entry("ServerShopCommand.java * line.action().translationKey()", rel -> enumKeys("Action", null)),
            Map.entry("ShopCommand.java * m.source().translationKey()", rel -> enumKeys("Source", null)),
            Map.entry("MailboxScreen.java * mail.sourceKey()", rel -> enumKeys("Source", null)));

    /**
     * Order matters here: every source and enum is loaded before any expression is resolved,
     * because FAMILIES and INDIRECT rules read other files and enums by name.
     */
    @BeforeAll
    static void collect() throws IOException, ReflectiveOperationException {
        try (Stream<Path> files = Files.walk(SRC)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                String rel = SRC.relativize(file).toString().replace('\\', '/');
                // Comments are stripped once here, with their line breaks kept, so the line
                // numbers in UNRESOLVED still match the files.
                SOURCES.put(rel, stripComments(Files.readString(file)));
                // Only files that declare an enum are loaded as classes. The false argument loads
                // without running static initialisers, and addEnums also walks nested classes, so
                // enums declared inside other types are found.
                if (!groups(SOURCES.get(rel), "\\benum\\s+(\\w+)").isEmpty()) {
                    String name = "com.example.globalshop." + rel.replace(".java", "").replace('/', '.');
                    addEnums(Class.forName(name, false, LanguageFilesTest.class.getClassLoader()));
                }
            }
        }
        SOURCES.forEach((rel, src) -> {
            for (String translatable : List.of("m_237115_", "m_237110_")) {
                for (Call call : calls(src, translatable)) {
                    // Calls by the first name count as passing no arguments, and calls by the
                    // second count what follows the key. (key, a, b) gives 2, and (key, new
                    // Object[]{a, b, c}) gives 3 through argCount.
                    int passed = translatable.equals("m_237110_") ? argCount(call.args()) : 0;
                    try {
                        // The first argument is the key expression, and one call can yield several
                        // keys, for example both branches of a ternary.
                        for (Key key : resolve(rel, src, call.at(), call.args().get(0))) {
                            // A Key that carries its own count, as notifyKeys produces, takes
                            // precedence over the count seen at the call site.
                            COUNTS.computeIfAbsent(key.name(), name -> new TreeSet<>())
                                    .add(key.args() == null ? passed : key.args());
                        }
                    } catch (RuntimeException e) {
                        // Failures are collected rather than thrown, so every unexplained site is
                        // listed at once. The line number is the number of pieces before the call
                        // offset, which is the count of line breaks plus one.
                        UNRESOLVED.add(rel + ":" + src.substring(0, call.at()).split("\n", -1).length + ": " + e);
                    }
                }
            }
        });
        // The blocks show block.<modid>.<name>; their items are BlockItems and show the same key.
        String blocks = SOURCES.get("core/registry/ModBlocks.java");
        String modid = GlobalShop.MODID;
        // Only the first string argument of each BLOCKS.register call is read, and every block key
        // gets a count of 0.
        groups(blocks, "BLOCKS\\.register\\(\\s*\"(\\w+)\"")
                .forEach(block -> COUNTS.computeIfAbsent("block." + modid + "." + block, k -> new TreeSet<>()).add(0));
        // SelfTest compares with literal keys, and wants every key of the result enums it loops over in both files.
        String selfTest = SOURCES.get("test/SelfTest.java");
        // The backreference requires the loop to iterate the same type it declares, as in for
        // (final X result : X.values()).
        SELFTEST_ENUMS.addAll(groups(selfTest, "for\\s*\\(\\s*final\\s+(\\w+)\\s+result\\s*:\\s*\\1\\.values\\(\\)"));
        // enumKeys throws if no loaded enum of that name declares translationKey(), which fails
        // the whole setup.
        SELFTEST_ENUMS.forEach(type -> BOTH_LANGUAGES.addAll(enumKeys(type).values()));
        // The pattern needs a key that does not end in a dot. putIfAbsent gives these keys a count
        // of 0 only when no call site already recorded one.
        Stream.concat(groups(selfTest, "\"(globalshop\\.[a-z0-9_.]+[a-z0-9_])\"").stream(), BOTH_LANGUAGES.stream())
                .forEach(key -> COUNTS.putIfAbsent(key, new TreeSet<>(Set.of(0))));
        COUNTS.keySet().removeIf(key -> key.startsWith("gui."));   // Minecraft's own lines
    }

    @Test
    void everyKeyTheCodeCanProduceHasAnEnglishLine() throws IOException {
        // Checked first: a key behind an unresolved expression is absent from COUNTS, so the check
        // below would otherwise pass without ever seeing it.
        assertEquals(List.of(), UNRESOLVED, "key expressions the sources do not explain");
        Map<String, String> english = load("en_us");
        assertEquals(List.of(), COUNTS.keySet().stream().filter(key -> !english.containsKey(key)).toList(),
                "keys with no line in en_us.json");
    }

    @Test
    void everyShopResultHasAChineseLine() throws IOException {
        // Pins the set, so a renamed SelfTest loop or an extra result enum shows up here instead
        // of silently changing which keys zh_cn must hold.
        assertEquals(Set.of("ServerShopResult", "ShopResult"), SELFTEST_ENUMS, "the result enums SelfTest checks");
        Map<String, String> chinese = load("zh_cn");
        assertEquals(List.of(), BOTH_LANGUAGES.stream().filter(key -> !chinese.containsKey(key)).toList(),
                "result keys with no line in zh_cn.json");
    }

    /**
     * A line uses every argument its callers pass, and no more; where call sites differ, those of the fewest
     * (a result key also reaches {@code ok ? successKey : result.translationKey()} with the success line's
     * arguments, which Minecraft ignores).
     */
    @Test
    void everyLineUsesTheArgumentsItsCallersPass() throws IOException {
        List<String> problems = new ArrayList<>();
        for (String lang : List.of("en_us", "zh_cn")) {
            // Lines no call site produces are skipped; only lines with known callers are checked
            // against their arguments.
            load(lang).forEach((key, text) -> {
                if (!COUNTS.containsKey(key)) {
                    return;
                }
                Set<Integer> used = new TreeSet<>();
                // Counts unnumbered %s in order, independently of numbered ones. In "%s, %2$s and
                // %s" the first %s takes 1, %2$s takes 2, and the last %s takes 2 again, so used
                // is {1, 2}.
                int next = 0;
                for (Matcher m = FORMAT.matcher(text); m.find(); ) {
                    if (m.group(2).equals("s")) {
                        used.add(m.group(1) != null ? Integer.parseInt(m.group(1)) : ++next);
                    } else if (m.group(1) != null || !m.group(2).equals("%")) {
                        problems.add(lang + " " + key + ": unsupported format " + m.group());
                    }
                }
                // Against the fewest arguments any caller passes, so a line never needs an
                // argument that some call site leaves out.
                int passed = COUNTS.get(key).first();
                // With passed 3 and used {1, 3}, argument 2 is missing unless UNUSED_ARGS_OK maps
                // this key to 2.
                boolean allUsed = IntStream.rangeClosed(1, passed)
                        .allMatch(arg -> used.contains(arg) || Integer.valueOf(arg).equals(UNUSED_ARGS_OK.get(key)));
                // Using a position beyond the fewest passed, such as %4$s when a caller passes 3,
                // is also a problem.
                if (!allUsed || used.stream().anyMatch(arg -> arg > passed)) {
                    problems.add(lang + " " + key + ": uses arguments " + used + " but callers pass "
                            + COUNTS.get(key) + ": " + text);
                }
            });
        }
        assertEquals(List.of(), problems);
    }

    private static Map<String, String> load(String lang) throws IOException {
        String path = "/assets/globalshop/lang/" + lang + ".json";
        // Read as a resource from the class path, not from the source folder. A missing file fails
        // the assertion instead of handing a null stream to Gson.
        try (InputStream in = LanguageFilesTest.class.getResourceAsStream(path)) {
            assertNotNull(in, lang + ".json is on the class path");
            return new Gson().fromJson(new InputStreamReader(in, UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
        }
    }

    /** The keys a key expression can take. */
    private static List<Key> resolve(String rel, String src, int at, String raw) {
        // Runs of whitespace become a single space, so the INDIRECT entries and the regexes below
        // can be written on one line.
        String expr = unparen(raw.replaceAll("\\s+", " "));
        if (literal(expr) != null) {
            return List.of(new Key(literal(expr), null));
        }
        String[] ternary = splitTernary(expr);
        if (ternary != null) {
            // Each branch is resolved on its own, so nested ternaries and mixed branches such as a
            // literal and an enum key both work.
            return Stream.of(ternary).flatMap(branch -> resolve(rel, src, at, branch).stream()).toList();
        }
        for (Family family : FAMILIES) {
            Matcher m = Pattern.compile(family.regex()).matcher(expr);
            // The family's regex must match the whole expression, and group 1, the prefix, is
            // handed to its key builder.
            if (rel.startsWith(family.file()) && m.matches()) {
                return family.keys().apply(m.group(1));
            }
        }
        // An enum constant such as Type.CONSTANT.translationKey() gives that constant's key alone,
        // with the count left to the call site.
        Matcher m = Pattern.compile("([A-Z]\\w*)\\.([A-Z][A-Z0-9_]*)\\.translationKey\\(\\)").matcher(expr);
        if (m.matches()) {
            return keys(Stream.of(enumKeys(m.group(1)).get(m.group(2))));
        }
        // The enclosing method is the name of the last declaration the METHOD pattern finds before
        // the call offset.
        String method = last(src.substring(0, at), METHOD);
        String file = rel.substring(rel.lastIndexOf('/') + 1);
        // An entry for this exact method takes precedence over the file's entry with * in place of
        // the method.
        Function<String, List<Key>> indirect = INDIRECT.getOrDefault(file + " " + method + " " + expr,
                INDIRECT.get(file + " * " + expr));
        if (indirect != null) {
            return indirect.apply(rel);
        }
        m = Pattern.compile("(.+?)\\.translationKey\\(\\)").matcher(expr);
        if (m.matches()) {
            // For x.translationKey(), the type is the last capitalised word before x that is
            // followed by =, ;, , or ), which is its declaration or parameter. The count is left
            // to the call site.
            String declared = last(src.substring(0, at),
                    "\\b([A-Z]\\w*)\\s+" + Pattern.quote(m.group(1)) + "\\s*[=;,)]");
            return enumKeys(declared, null);
        }
        if (expr.equals("translationKey()")) {
            // A bare translationKey() is taken to be inside the first enum the file declares.
            return enumKeys(groups(src, "\\benum\\s+(\\w+)").get(0), null);
        }
        // Caught in collect and recorded in UNRESOLVED with the file and line.
        throw new IllegalStateException("key expression " + expr + " in " + method);
    }

    /** ClientShopCache.statusKey(): "globalshop.status." + the expected action + ".ok", else a ShopResult key. */
    private static List<Key> statusKeys() {
        String cache = SOURCES.get("core/client/ClientShopCache.java");
        // Group 1 and group 2 are the literal prefix and suffix around action. If an action
        // resolves to x, the key becomes globalshop.status.x.ok.
        MatchResult ok = find(cache, "\"(globalshop\\.status\\.)\"\\s*\\+\\s*action\\s*\\+\\s*\"(\\.ok)\"");
        Set<String> actions = new TreeSet<>(Set.of(find(cache, "pendingAction\\s*==\\s*null\\s*\\?\\s*\"(\\w+)\"")
                .group(1)));
        // Every ClientShopCache.expect call in any file adds its first argument, resolved like a
        // key expression, so the set holds the default action and each expected one.
        SOURCES.forEach((rel, src) -> calls(src, "ClientShopCache.expect").forEach(call ->
                resolve(rel, src, call.at(), call.args().get(0)).forEach(action -> actions.add(action.name()))));
        return keys(Stream.concat(actions.stream().map(action -> ok.group(1) + action + ok.group(2)),
                enumKeys("ShopResult").values().stream()));
    }

    /** The keys the handlers calling ServerShopActionResultPacket.method assign to their successKey. */
    private static List<Key> successKeys(String method) {
        // Every file that calls the given method contributes every successKey assignment it
        // contains. Each globalshop literal on the right side counts, so both branches of a
        // ternary are taken.
        return keys(SOURCES.values().stream()
                .filter(src -> !calls(src, "ServerShopActionResultPacket." + method).isEmpty())
                .flatMap(src -> groups(src, "\\bsuccessKey\\s*=\\s*([^;]+);").stream())
                .flatMap(value -> groups(value, "\"(globalshop\\.[\\w.]+)\"").stream()));
    }

    /** AuctionService.notify(player, chatKey, chatArgs, toastKey, item, amount); a literal 0 amount is not shown. */
    private static List<Key> notifyKeys(int keyArg) {
        // Only six-argument calls with a literal at keyArg are used. For the chat key the count is
        // argCount of [chatKey, chatArgs], giving 2 for new Object[]{a, b} and 1 for a single
        // value. For the toast key it is 1 when the amount is a literal 0 or 0L, else 2.
        return calls(SOURCES.get("feature/auction/AuctionService.java"), "notify").stream()
                .map(Call::args).filter(args -> args.size() == 6 && literal(args.get(keyArg)) != null)
                .map(args -> new Key(literal(args.get(keyArg)), keyArg == 1 ? argCount(args.subList(1, 3))
                        : args.get(5).strip().matches("0[lL]?") ? 1 : 2))
                .toList();
    }

    /** The literal keys passed to a helper of the same file at its argument index. */
    private static List<Key> helperArg(String rel, String method, int index) {
        // Calls with too few arguments, or with a non-literal at that index, add nothing.
        return keys(calls(SOURCES.get(rel), method).stream().map(Call::args)
                .filter(args -> args.size() > index && literal(args.get(index)) != null)
                .map(args -> literal(args.get(index))));
    }

    private static List<Key> keys(Stream<String> names) {
        return names.map(name -> new Key(name, null)).toList();
    }

    private static void addEnums(Class<?> type) {
        if (type.isEnum()) {
            ENUMS.computeIfAbsent(type.getSimpleName(), name -> new ArrayList<>()).add(type);
        }
        // Recurses into nested classes, so enums declared at any depth inside the file's class are
        // registered.
        Stream.of(type.getDeclaredClasses()).forEach(LanguageFilesTest::addEnums);
    }

    private static List<Key> enumKeys(String type, Integer args) {
        return enumKeys(type).values().stream().map(key -> new Key(key, args)).toList();
    }

    /** Constant name to translationKey() of the enum of that simple name that declares one. */
    private static Map<String, String> enumKeys(String type) {
        // The first enum of that simple name that declares translationKey() wins; if there is
        // none, the exception is reported as unresolved.
        Class<?> found = ENUMS.getOrDefault(type, List.of()).stream()
                .filter(c -> Stream.of(c.getDeclaredMethods()).anyMatch(m -> m.getName().equals("translationKey")))
                .findFirst().orElseThrow(() -> new IllegalStateException("no enum " + type + " with translationKey()"));
        Map<String, String> keys = new LinkedHashMap<>();
        // Insertion order follows getEnumConstants, which is declaration order, so the values come
        // out in the order the enum lists them.
        Stream.of(found.getEnumConstants()).forEach(c -> keys.put(((Enum<?>) c).name(), member(c, "translationKey()")));
        return keys;
    }

    /** A field, or a method given as name(), of an enum constant. */
    private static String member(Object constant, String name) {
        // getDeclaringClass, not getClass, so a constant with its own body, which is a subclass,
        // still finds the members the enum declares.
        Class<?> type = ((Enum<?>) constant).getDeclaringClass();
        try {
            AccessibleObject member = name.endsWith("()")
                    ? type.getDeclaredMethod(name.substring(0, name.length() - 2)) : type.getDeclaredField(name);
            // Needed because the field or method may be private; invoke and get would throw
            // otherwise.
            member.setAccessible(true);
            return (String) (member instanceof Method m ? m.invoke(constant) : ((Field) member).get(constant));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> groups(String src, String regex) {
        return Pattern.compile(regex).matcher(src).results().map(m -> m.group(1)).toList();
    }

    private static String last(String src, String regex) {
        // The last match's group 1, or null when nothing matches; used to find the nearest
        // preceding declaration.
        return groups(src, regex).stream().reduce((first, second) -> second).orElse(null);
    }

    private static MatchResult find(String src, String regex) {
        // Throws with the regex in the message instead of returning null, so a changed source
        // pattern fails where it is looked up.
        return Pattern.compile(regex).matcher(src).results().findFirst()
                .orElseThrow(() -> new IllegalStateException("not found: " + regex));
    }

    private static List<Call> calls(String src, String name) {
        // The lookbehind stops a longer name ending in the same text: notify does not match
        // xnotify( or a$notify(, but does match obj.notify(. Calls with no arguments are dropped,
        // so args.get(0) always exists.
        return Pattern.compile("(?<![\\w$])" + Pattern.quote(name) + "\\s*\\(").matcher(src).results()
                .map(m -> new Call(m.start(), splitArgs(src, m.end()))).filter(call -> !call.args().isEmpty()).toList();
    }

    /** Arguments after the key; a lone {@code new Object[]{...}} counts its elements. */
    private static int argCount(List<String> args) {
        // Only a single argument after the key is checked for an array. (k, new Object[]{a, b})
        // gives 2, and (k, a, b) gives 2 from args.size() - 1.
        String only = args.size() == 2 ? args.get(1).replaceAll("\\s+", " ") : "";
        return only.startsWith("new Object[]") ? splitArgs(only, only.indexOf('{') + 1).size() : args.size() - 1;
    }

    private static String literal(String expr) {
        Matcher m = LITERAL.matcher(unparen(expr));
        return m.matches() ? m.group(1) : null;
    }

    /** Drops comments, keeping strings and line breaks. */
    private static String stripComments(String s) {
        // A comment is replaced by its line breaks alone, so offsets shift but line counts stay
        // the same.
        return COMMENT_OR_STRING.matcher(s).replaceAll(m -> Matcher.quoteReplacement(
                m.group().startsWith("/") ? m.group().replaceAll("[^\n]", "") : m.group()));
    }

    /** Offsets of the top-level chars from start on, then of the bracket closing the run. */
    private static List<Integer> topLevel(String s, int start, String chars) {
        List<Integer> marks = new ArrayList<>();
        // Precondition: a closing bracket must follow start at depth 0, since the loop has no end
        // check and charAt would throw past the end.
        for (int i = start, depth = 0; ; i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'') {
                // A quoted string or char is skipped whole, with each backslash skipping the next
                // char, so brackets and commas inside literals are never counted.
                for (i++; s.charAt(i) != c; i++) {
                    i += s.charAt(i) == '\\' ? 1 : 0;
                }
            } else if ("([{".indexOf(c) >= 0) {
                depth++;
            } else if ((")]}".indexOf(c) >= 0 && depth-- == 0) || (depth == 0 && chars.indexOf(c) >= 0)) {
                marks.add(i);
                if (depth < 0) {
                    return marks;
                }
            }
        }
    }

    /** The arguments of a call whose '(' (or an initializer's '{') ends just before start. */
    private static List<String> splitArgs(String s, int start) {
        List<String> args = new ArrayList<>();
        int from = start;
        // The last mark is the closing bracket, so the final argument is cut there as well.
        for (int at : topLevel(s, start, ",")) {
            args.add(s.substring(from, at).strip());
            from = at + 1;
        }
        // Dropping empty pieces makes f() yield no arguments and lets a trailing comma in an
        // initializer pass.
        args.removeIf(String::isEmpty);
        return args;
    }

    private static String unparen(String expr) {
        expr = expr.strip();
        // Parentheses are removed only when the one at 0 closes at the last char: "((a))" becomes
        // "a", but "(a) + (b)" stays as it is.
        while (expr.startsWith("(") && topLevel(expr, 1, "").get(0) == expr.length() - 1) {
            expr = expr.substring(1, expr.length() - 1).strip();
        }
        return expr;
    }

    /** The two branches of a top-level {@code c ? a : b} (nested ones in either branch), or null. */
    private static String[] splitTernary(String expr) {
        // A ) is appended so topLevel has a bracket to stop at; the last mark is always that
        // bracket.
        List<Integer> marks = topLevel(expr + ")", 0, "?:");
        // The first top-level mark must be the ?, or the expression is not a top-level ternary.
        if (marks.size() < 2 || expr.charAt(marks.get(0)) != '?') {
            return null;
        }
        // Pairs each nested ? with its :. In "a ? b ? c : d : e" the second : is the outer one,
        // giving the branches "b ? c : d" and "e". In "a ? b : c ? d : e" the first : gives "b"
        // and "c ? d : e", which resolve splits again.
        for (int k = 1, nested = 0; k < marks.size() - 1; k++) {
            if (expr.charAt(marks.get(k)) == '?') {
                nested++;
            } else if (nested-- == 0) {
                return new String[] {expr.substring(marks.get(0) + 1, marks.get(k)), expr.substring(marks.get(k) + 1)};
            }
        }
        return null;
    }
}
