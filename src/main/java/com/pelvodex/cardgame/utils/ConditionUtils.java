package com.pelvodex.cardgame.utils;

import android.text.TextUtils;

import com.pelvodex.cardgame.plugin.Constant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 条件表达式判断。
 * <p>
 * An expression is clauses joined by {@code &}; all must hold. A clause is {@code name=v1|v2}
 * (the fact is one of the values), {@code name!=v1|v2} (none of them), {@code name>n} or
 * {@code name<n} (numbers). The names are the facts that Constant holds: cty, language, memory,
 * iseu, appkey, version, plus pkgname, tags and category from the caller. For example
 * {@code cty=DE|FR&memory>1} holds for a German device with 2 GB. A clause that can't be read, or
 * names an unknown fact, does not hold.
 */
public final class ConditionUtils {

    private ConditionUtils() {
    }

    public static boolean app(String expression, String pkgname, String tags, String category) {
        Map<String, String> facts = new HashMap<>();
        facts.put("cty", Constant.cty);
        facts.put("language", Constant.language);
        facts.put("memory", String.valueOf(Constant.memory));
        facts.put("iseu", String.valueOf(Constant.iseu));
        facts.put("appkey", Constant.appkey);
        facts.put("version", Constant.version);
        facts.put("pkgname", pkgname);
        facts.put("tags", tags);
        facts.put("category", category);
        for (String clause : expression.split("&")) {
            if (!holds(clause.trim(), facts)) {
                return false;
            }
        }
        return true;
    }

    private static boolean holds(String clause, Map<String, String> facts) {
        int at = clause.indexOf("!=");
        String op = "!=";
        if (at < 0) {
            for (String o : new String[]{"=", ">", "<"}) {
                if (clause.indexOf(o) > 0) {
                    at = clause.indexOf(o);
                    op = o;
                    break;
                }
            }
        }
        if (at <= 0) {
            return false;
        }
        String fact = facts.get(clause.substring(0, at).trim());
        String value = clause.substring(at + op.length()).trim();
        if (TextUtils.isEmpty(fact)) {
            return false;
        }
        try {
            switch (op) {
                case "=":
                    return Arrays.asList(value.split("\\|")).contains(fact);
                case "!=":
                    return !Arrays.asList(value.split("\\|")).contains(fact);
                case ">":
                    return Double.parseDouble(fact) > Double.parseDouble(value);
                default:
                    return Double.parseDouble(fact) < Double.parseDouble(value);
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
