/*
 * Part of the stand-in for the unavailable IpSrvc.svc web service (see Server.java): not the real
 * service. It keeps the state in memory, loaded from seed.json, and answers every endpoint the app
 * calls from that state.
 */
package ipsrvc;

import ipsrvc.Server.Reply;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State and endpoints of the IpSrvc.svc stand-in. The whole state is one org.json object loaded from
 * the seed file (see seed.json); every reply is computed from the request and that state. All access
 * goes through the synchronized dispatch/reset methods.
 */
final class Service {
    static final String API = "https://travel-api.example", FILES = "https://travel.example";
    // journey statuses
    static final String W1 = "Waiting For Manager 1", W2 = "Waiting For Manager 2", WS = "Waiting For Manager",
            AUTO = "Auto-Approved by manager 1", R1 = "Rejected by Manager 1", R2 = "Rejected by Manager 2",
            RS = "Rejected by Manager", DESK = "To Travel Desk", GO = "You Can Travel", MAILED = "Mailed to Travel Desk",
            CANCELLED = "Cancelled";
    static final Set<String> FINAL = Set.of(DESK, GO, MAILED);
    // advance entry statuses
    static final String ADV_WAIT = "Waiting For Approval", ADV_OK = "Approved", ADV_NO = "Rejected";

    private final Path seedFile;
    private JSONObject st;

    Service(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    /** (Re)loads the seed, putting in the current year for YYYY and the previous one for YPREV. */
    synchronized void reset() throws IOException {
        int y = LocalDate.now().getYear();
        String text = Files.readString(seedFile, StandardCharsets.UTF_8);
        st = new JSONObject(text.replace("YPREV", String.valueOf(y - 1)).replace("YYYY", String.valueOf(y)));
    }

    synchronized Reply dispatch(List<String> seg, JSONObject b) throws IOException {
        String root = seg.isEmpty() ? "" : seg.get(0);
        if (root.equals("stub")) return stub(seg.subList(1, seg.size()));
        if (!root.equals("IpSrvc.svc") || seg.size() < 2) return notFound();
        List<String> a = seg.subList(2, seg.size());
        Object payload = switch (seg.get(1)) {
            case "android_version" -> androidVersion(arg(a, 0));
            case "verify_user" -> verifyUser(b);
            case "user_profile" -> userProfile(b);
            case "department_list" -> map(st.getJSONArray("departments"), d -> m("depart", d));
            case "branch_list" -> map(st.getJSONArray("branches"), br -> m("name", ((JSONObject) br).getString("name")));
            case "posting_location" -> postingLocation(arg(a, 0));
            case "android_manager_list" -> managerList(arg(a, 0));
            case "get_prof_det" -> profileDetails(arg(a, 0));
            case "update_details" -> updateDetails(b);
            case "emp_data" -> empData(arg(a, 0));
            case "tms_data" -> tmsData(b);
            case "taf_list" -> tafList(arg(a, 0), arg(a, 1), arg(a, 2));
            case "taf_det_before_app" -> tafJourneysBeforeApproval(arg(a, 0), arg(a, 1));
            case "delete_taf" -> deleteTaf(arg(a, 0), arg(a, 1));
            case "taf_details" -> tafDetails(arg(a, 0), arg(a, 1));
            case "cancel_taf" -> cancelJourney(arg(a, 0), arg(a, 1), arg(a, 2));
            case "advance_table" -> advanceTable(arg(a, 0), arg(a, 1));
            case "increment_advance" -> incrementAdvance(b);
            case "reporting_employees" -> reportingEmployees(arg(a, 0));
            case "app_taf_details" -> approvalJourneys(arg(a, 0), arg(a, 1));
            case "manager_change_advance" -> managerChangeAdvance(b);
            case "incre_reporting_employees" -> additionalAdvanceRequests(arg(a, 0));
            case "advance_table_approve_page" -> advanceTableByTafNo(arg(a, 0), arg(a, 1));
            case "expense_taf_no_list" -> expenseTafList(arg(a, 0), arg(a, 1), true);
            case "taf_no_list" -> expenseTafList(arg(a, 0), arg(a, 1), false);
            case "taf_details_statement_new" -> statementDetails(arg(a, 0), arg(a, 1));
            case "new_inward_taf_statement", "inward_taf_statement_basic_details" -> upsertStatement(b);
            case "inward_expense_statement_files" -> addExpenseRow(b);
            case "inward_edit_statement" -> editExpenseRow(b);
            case "manager_approve_list_for_expense" -> statementsToApprove(arg(a, 0));
            case "Cost_Centre_mapping" -> costCentres(b);
            case "emp_details" -> empDetails(arg(a, 0));
            case "open_taf" -> openTafs(arg(a, 0), arg(a, 1), arg(a, 2));
            case "location_list" -> locations(arg(a, 0));
            case "branch_accountant" -> branchAccountants(arg(a, 0));
            case "statement_submitted" -> statementsSubmitted(arg(a, 0), arg(a, 1));
            case "statement_approved" -> statementsApproved(arg(a, 0), arg(a, 1));
            case "expense_statement_approval" -> statementDecision(b);
            default -> null;
        };
        return payload == null ? notFound() : Reply.of(payload);
    }

    // ---------------------------------------------------------------- minted URLs and test helpers

    private Reply stub(List<String> a) throws IOException {
        String kind = arg(a, 0);
        switch (kind) {
            case "reset": reset(); return Reply.of("ok");
            case "state": return Reply.raw(200, "application/json; charset=utf-8", st.toString().getBytes(StandardCharsets.UTF_8));
            case "versions": // /stub/versions/{version...}: the app versions android_version accepts until the next reset
                st.getJSONObject("app").put("versions", new JSONArray(a.subList(1, a.size()))); return Reply.of("ok");
            case "taf": // /stub/taf/{tid}/{yot}/{level}/{accept|reject}
                if (a.size() == 5 && a.get(4).matches("accept|reject")) return Reply.of(tafDecision(a.get(1), a.get(2), a.get(3), a.get(4).equals("accept")));
                break;
            case "advance": // /stub/advance/{entry id}/{accept|reject}
                if (a.size() == 3 && a.get(2).matches("accept|reject")) return Reply.of(advanceDecision(a.get(1), a.get(2).equals("accept")));
                break;
            case "expense": // /stub/expense/{row id}/delete
                if (a.size() == 3 && a.get(2).equals("delete")) return Reply.of(deleteExpenseRow(a.get(1)));
                break;
            case "file": { // /stub/file/{row id}: the stored bytes, unwrapped
                JSONObject[] hit = findRow(arg(a, 1));
                if (hit != null && hasFile(hit[1]))
                    return Reply.raw(200, hit[1].getString("mime"), Base64.getDecoder().decode(hit[1].getString("data")));
                return Reply.raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            }
            default: break;
        }
        return notFound();
    }

    private static Reply notFound() {
        return Reply.raw(404, "text/plain", "unknown endpoint".getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- start and account

    private Object androidVersion(String version) {
        for (Object v : st.getJSONObject("app").getJSONArray("versions"))
            if (v.equals("*") || v.equals(version)) return "success";
        return "old version";
    }

    private Object verifyUser(JSONObject b) {
        String uname = s(b, "uname").trim();
        if (uname.contains("@")) uname = uname.substring(0, uname.indexOf('@'));
        JSONObject acc = account(uname);
        switch (s(b, "type")) {
            case "sign_in": {
                if (acc == null) return status("not signed up");
                if (!b.has("upass") || !s(b, "upass").equals(acc.getString("upass"))) return status("check credentials");
                JSONObject e = emp(acc.getString("emp_no"));
                if (e == null || !complete(e)) return List.of(m("status", "data required", "emp_id", acc.getString("emp_no")));
                return List.of(m("status", "1", "email_id", e.getString("mail"), "depart", depart(acc, e)));
            }
            case "sign_up": {
                String no = s(b, "emp_no").trim();
                if (uname.isEmpty()) return status("Enter User ID");
                if (s(b, "upass").isEmpty()) return status("Enter Password");
                if (acc != null || accountOfEmp(no) != null) return status("already signed up");
                JSONObject e = emp(no);
                if (e == null) return status("Employee ID not found");
                String dep = s(b, "depart").trim();
                if (dep.isEmpty() || dep.equals("Select Department")) dep = e.getString("department");
                acc = new JSONObject().put("uname", uname).put("upass", s(b, "upass")).put("category", s(b, "category"))
                        .put("emp_no", e.getString("emp_no")).put("depart", dep);
                st.getJSONArray("accounts").put(acc);
                if (!complete(e)) return status("data required");
                return List.of(m("status", "1", "email_id", e.getString("mail"), "depart", dep));
            }
            default:
                return status("Unknown request type");
        }
    }

    private Object userProfile(JSONObject b) {
        JSONObject e = emp(s(b, "emp_no").trim());
        if (e == null) return List.of(m("status", "error", "resp", "Employee ID not found"));
        List<String> l1 = numbers(s(b, "app1")), l2 = numbers(s(b, "app2"));
        String bad = checkManagers(e, l1, l2);
        if (bad != null) return List.of(m("status", "error", "resp", bad));
        String mail = s(b, "mail").trim();
        if (mail.isEmpty()) return status("0");
        JSONObject other = empByMail(mail);
        if (other != null && other != e) return List.of(m("status", "error", "resp", "Email ID already used by another employee"));
        String loc = s(b, "post_loc").trim();
        if (!loc.isEmpty() && !loc.equals("Select Branch")) e.put("posting_loc", loc);
        if (b.has("branch_off")) e.put("branch_office", s(b, "branch_off").trim());
        e.put("mail", mail).put("mob", s(b, "mob").trim()).put("dob", date(s(b, "dob"))).put("l1", l1).put("l2", l2);
        JSONObject acc = account(s(b, "uname").trim());
        if (acc != null) acc.put("emp_no", e.getString("emp_no"));
        return List.of(m("status", "1", "email_id", mail, "depart", depart(acc, e)));
    }

    /** Null when the manager lists are usable, else the reason. */
    private String checkManagers(JSONObject e, List<String> l1, List<String> l2) {
        if (l1.isEmpty()) return "Enter Manager 1 in level 1";
        if (l2.isEmpty()) return "Enter Manager 1 in level 2";
        for (List<String> l : List.of(l1, l2))
            for (int i = 0; i < l.size(); i++) {
                JSONObject m = emp(l.get(i));
                if (m == null) return "Manager " + l.get(i) + " not found";
                if (m == e) return "An employee cannot be his own manager";
                l.set(i, m.getString("emp_no"));
            }
        return null;
    }

    // ---------------------------------------------------------------- profile and employee lookups

    private Object postingLocation(String loc) {
        for (Object o : st.getJSONArray("branches")) {
            JSONObject br = (JSONObject) o;
            if (br.getString("name").equalsIgnoreCase(loc.trim())) return br.getString("branch_office");
        }
        return "";
    }

    private Object managerList(String typed) {
        String q = typed.trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        if (q.isEmpty()) return out;
        for (JSONObject e : objects(st.getJSONArray("employees"))) {
            String d = disp(e);
            if (out.size() < 20 && (d.toLowerCase(Locale.ROOT).contains(q))) out.add(m("m_n", d));
        }
        return out;
    }

    private Object profileDetails(String no) {
        JSONObject e = emp(no);
        if (e == null) return List.of();
        List<String> l1 = list(e, "l1"), l2 = list(e, "l2");
        return List.of(m("emp_no", e.getString("emp_no"), "user_name", e.getString("name"), "posting_loc", e.getString("posting_loc"),
                "department", e.getString("department"), "branch_office", e.getString("branch_office"),
                "app_1", dispNo(l1, 0), "app_2", dispNo(l2, 0), "app_11", dispNo(l1, 1), "app_22", dispNo(l2, 1),
                "mob", e.getString("mob"), "mail_id", e.getString("mail"), "dob", e.getString("dob")));
    }

    private Object updateDetails(JSONObject b) {
        JSONObject e = emp(s(b, "emp_no").trim());
        String dep = s(b, "department").trim(), mail = s(b, "mail").trim(), name = s(b, "user_name").trim().replace("-", " ");
        List<String> l1 = numbers(s(b, "app_1")), l2 = numbers(s(b, "app_2"));
        if (e == null || !st.getJSONArray("departments").toList().contains(dep) || checkManagers(e, l1, l2) != null) return "fail";
        JSONObject other = mail.isEmpty() ? null : empByMail(mail);
        if (other != null && other != e) return "fail";
        String loc = s(b, "posting_loc").trim();
        if (!loc.isEmpty() && !loc.equals("Select Branch")) e.put("posting_loc", loc);
        if (!name.isEmpty()) e.put("name", name);
        if (!mail.isEmpty()) e.put("mail", mail);
        if (b.has("dob")) e.put("dob", date(s(b, "dob")));
        if (b.has("mob")) e.put("mob", s(b, "mob").trim());
        if (b.has("branch_office")) e.put("branch_office", s(b, "branch_office").trim());
        e.put("department", dep).put("l1", l1).put("l2", l2).put("updated_by", s(b, "upd_by"));
        return "success";
    }

    private Object empData(String text) {
        String q = text.trim();
        JSONObject e = q.contains("-") ? emp(q.substring(q.lastIndexOf('-') + 1).trim()) : null;
        if (e == null) e = find(st.getJSONArray("employees"), x -> x.getString("name").equalsIgnoreCase(q) || x.getString("emp_no").equalsIgnoreCase(q));
        if (e == null) return "";
        if (accountOfEmp(e.getString("emp_no")) == null) return "not signed up";
        return List.of(m("emp_no", e.getString("emp_no"), "emp_name", e.getString("name"), "designation", e.getString("designation"),
                "emp_location", e.getString("location"), "reporting_manager", dispAll(list(e, "l1")),
                "reporting_manager2", dispAll(list(e, "l2"))));
    }

    private Object empDetails(String mail) {
        JSONObject e = empByMail(mail);
        return e == null ? List.of() : List.of(m("emp_no", e.getString("emp_no"), "emp_name", e.getString("name")));
    }

    private Object branchAccountants(String mail) {
        JSONObject me = empByMail(mail);
        List<Object> out = new ArrayList<>();
        if (me == null) return out;
        for (JSONObject e : objects(st.getJSONArray("employees")))
            if (e.optBoolean("accountant") && e.getString("posting_loc").equalsIgnoreCase(me.getString("posting_loc")))
                out.add(m("emp_no", e.getString("emp_no"), "emp_name", e.getString("name"), "mob", e.getString("mob")));
        return out;
    }

    private Object locations(String text) {
        String q = text.trim().toLowerCase(Locale.ROOT);
        Map<String, String> names = new LinkedHashMap<>();
        for (Object p : st.getJSONArray("places")) names.putIfAbsent(p.toString().toLowerCase(Locale.ROOT), p.toString());
        for (JSONObject t : tafs()) {
            names.putIfAbsent(t.getString("loc_of_vst").toLowerCase(Locale.ROOT), t.getString("loc_of_vst"));
            for (JSONObject j : journeys(t))
                for (String k : List.of("from_loc", "to_loc")) names.putIfAbsent(j.getString(k).toLowerCase(Locale.ROOT), j.getString(k));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> n : names.entrySet())
            if (!q.isEmpty() && !n.getKey().isEmpty() && n.getKey().contains(q) && out.size() < 20) out.add(m("loc", n.getValue()));
        return out;
    }

    // ---------------------------------------------------------------- TAF (employee side)

    private Object tmsData(JSONObject b) {
        List<JSONObject> added = new ArrayList<>();
        for (JSONObject j : objects(array(b, "travel_details"))) {
            String[] bk = s(j, "remarks").trim().split("/", -1); // booking details: always no/time/fare
            String booking = String.join("/", part(bk, 0), part(bk, 1), part(bk, 2));
            added.add(new JSONObject().put("from_loc", s(j, "from").trim()).put("to_loc", s(j, "to").trim())
                    .put("dat_of_trvl", date(s(j, "date"))).put("mode_of_trvl", s(j, "mode").trim()).put("booking_det", booking));
        }
        String type = s(b, "type");
        if (type.equals("New")) {
            JSONObject e = emp(s(b, "empnumber").trim());
            if (e == null) return "Employee not found";
            if (added.isEmpty()) return "Add journey details";
            String sts = route(e, s(b, "applied_by").trim());
            String first = added.stream().map(j -> j.getString("dat_of_trvl")).sorted().findFirst().orElse("");
            String yot = first.matches("\\d{4}-.*") ? first.substring(0, 4) : String.valueOf(LocalDate.now().getYear());
            String adv = amountOr0(s(b, "advance"));
            JSONObject t = new JSONObject().put("tid", "T" + next("tid")).put("taf_no", "0").put("yot", yot)
                    .put("emp_no", e.getString("emp_no")).put("applied_by", s(b, "applied_by").trim())
                    .put("purpose", s(b, "purpose").trim()).put("loc_of_vst", s(b, "location").trim())
                    .put("no_of_days", s(b, "no_of_days").trim()).put("adv_amt", adv).put("remarks", s(b, "remarks").trim())
                    .put("journeys", new JSONArray()).put("advances", new JSONArray().put(advanceEntry("initial", "0", adv, "TAF advance", "0")));
            appendJourneys(t, added, sts);
            st.getJSONArray("tafs").put(t);
            return "Received!";
        }
        if (type.equals("Edit")) {
            JSONObject t = taf(s(b, "empnumber").trim(), s(b, "yot").trim());
            if (t == null) return "TAF not found";
            if (b.has("purpose")) t.put("purpose", s(b, "purpose").trim());
            if (b.has("location")) t.put("loc_of_vst", s(b, "location").trim());
            if (b.has("no_of_days")) t.put("no_of_days", s(b, "no_of_days").trim());
            if (b.has("remarks")) t.put("remarks", s(b, "remarks").trim());
            if (b.has("advance")) {
                t.put("adv_amt", amountOr0(s(b, "advance")));
                JSONObject init = initialAdvance(t);
                if (init != null && init.getString("status").equals(ADV_WAIT)) init.put("new_amt", t.getString("adv_amt"));
            }
            appendJourneys(t, added, route(emp(t.getString("emp_no")), ""));
            return "Received!";
        }
        return "Unknown type";
    }

    /** Status of a new journey: single level without an L2 manager; auto-approved when an L1 manager applied. */
    private String route(JSONObject e, String appliedBy) {
        if (e == null || list(e, "l2").isEmpty()) return WS;
        for (String no : list(e, "l1")) {
            JSONObject m = emp(no);
            if (m != null && !appliedBy.isEmpty() && m.getString("mail").equalsIgnoreCase(appliedBy)) return AUTO;
        }
        return W1;
    }

    private static void appendJourneys(JSONObject t, List<JSONObject> added, String sts) {
        int sl = journeys(t).stream().mapToInt(j -> toInt(j.getString("taf_sl"))).max().orElse(0);
        for (JSONObject j : added) t.getJSONArray("journeys").put(j.put("taf_sl", String.valueOf(++sl)).put("sts", sts));
    }

    @SuppressWarnings("unchecked")
    private Object tafList(String mail, String tafno, String year) {
        Map<String, Object> groups = m("await_app", new ArrayList<>(), "manager_2_await", new ArrayList<>(),
                "manager_1_reject", new ArrayList<>(), "manager_2_reject", new ArrayList<>(), "Auto_app_mrg_1", new ArrayList<>());
        boolean all = tafno.isEmpty() || tafno.equals("0") || tafno.equals("null");
        for (JSONObject t : tafsOf(empByMail(mail), year)) {
            if (!all && !t.getString("tid").equalsIgnoreCase(tafno) && !t.getString("taf_no").equalsIgnoreCase(tafno)) continue;
            String g = has(t, W1, WS) ? "await_app" : has(t, AUTO) ? "Auto_app_mrg_1" : has(t, W2) ? "manager_2_await"
                    : has(t, R1, RS) ? "manager_1_reject" : has(t, R2) ? "manager_2_reject" : null;
            if (g != null) ((List<Object>) groups.get(g)).add(m("tid", t.getString("tid"), "purpose", t.getString("purpose"),
                    "loc_of_vst", t.getString("loc_of_vst"), "no_of_days", t.getString("no_of_days"),
                    "adv_amt", t.getString("adv_amt"), "remarks", t.getString("remarks"), "yot", t.getString("yot")));
        }
        return groups;
    }

    private Object tafJourneysBeforeApproval(String tid, String yot) {
        JSONObject t = taf(tid, yot);
        if (t == null) return "No Data";
        return map(t.getJSONArray("journeys"), o -> {
            JSONObject j = (JSONObject) o;
            return m("taf_sl", j.getString("taf_sl"), "tid", t.getString("tid"), "from_loc", j.getString("from_loc"),
                    "to_loc", j.getString("to_loc"), "dat_of_trvl", j.getString("dat_of_trvl"),
                    "mode_of_trvl", j.getString("mode_of_trvl"), "booking_det", j.getString("booking_det"));
        });
    }

    private Object deleteTaf(String tid, String yot) {
        JSONObject t = taf(tid, yot);
        if (t == null) return "error";
        if (statementOf(t) != null) return "Cannot delete, an expense statement exists";
        remove(st.getJSONArray("tafs"), t);
        return "deleted";
    }

    private Object tafDetails(String tid, String year) {
        JSONObject t = taf(tid, year);
        if (t == null) return "";
        return m("yot", t.getString("yot"), "taf_number", t.getString("taf_no"), "no_of_days", t.getString("no_of_days"),
                "adv_amt", t.getString("adv_amt"), "purpose", t.getString("purpose"), "loc_of_visit", t.getString("loc_of_vst"),
                "remarks", t.getString("remarks"), "travel_list", map(t.getJSONArray("journeys"), o -> {
                    JSONObject j = (JSONObject) o;
                    return m("tid", t.getString("tid"), "taf_sl", j.getString("taf_sl"), "sts", j.getString("sts"),
                            "from_loc", j.getString("from_loc"), "to_loc", j.getString("to_loc"), "dat_of_trvl", j.getString("dat_of_trvl"),
                            "mode_of_trvl", j.getString("mode_of_trvl"), "booking_det", j.getString("booking_det"));
                }));
    }

    private Object cancelJourney(String tid, String sl, String year) {
        JSONObject t = taf(tid, year);
        JSONObject j = t == null ? null : find(t.getJSONArray("journeys"), x -> x.getString("taf_sl").equals(sl.trim()));
        if (j == null) return "error";
        j.put("sts", CANCELLED);
        return "Journey Cancelled";
    }

    private Object advanceTable(String tid, String year) {
        JSONObject t = taf(tid, year);
        List<Object> out = new ArrayList<>();
        if (t == null) return out;
        int i = 0;
        for (JSONObject a : objects(t.getJSONArray("advances")))
            out.add(m("tid", t.getString("tid"), "taf_sl", String.valueOf(++i), "date", a.getString("date"),
                    "new_amt", a.getString("new_amt"), "remark", a.getString("remark"), "status", a.getString("status")));
        return out;
    }

    private Object incrementAdvance(JSONObject b) {
        String no = s(b, "taf_no").trim();
        JSONObject t = no.isEmpty() || no.equals("0") ? null : tafByNo(no, s(b, "year").trim());
        if (t == null) return "TAF not generated yet";
        JSONObject owner = emp(t.getString("emp_no"));
        if (owner == null || !owner.getString("mail").equalsIgnoreCase(s(b, "mail_id").trim())) return "TAF not found for this user";
        String amt = s(b, "upd_adv").trim();
        if (!isAmount(amt)) return "Enter valid amount";
        long count = objects(t.getJSONArray("advances")).stream().filter(a -> a.getString("kind").equals("additional")).count() + 1;
        t.getJSONArray("advances").put(advanceEntry("additional", t.getString("adv_amt"), amt, s(b, "remark").trim(), String.valueOf(count)));
        return "Received!";
    }

    private Object openTafs(String mail, String query, String year) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        boolean all = q.isEmpty() || q.equals("0") || q.equals("null");
        List<Object> out = new ArrayList<>();
        for (JSONObject t : tafsOf(empByMail(mail), year)) {
            if (!all && !t.getString("tid").toLowerCase(Locale.ROOT).contains(q) && !t.getString("taf_no").toLowerCase(Locale.ROOT).contains(q)) continue;
            List<JSONObject> adv = objects(t.getJSONArray("advances"));
            out.add(m("tid", t.getString("tid"), "taf_sl", String.valueOf(journeys(t).size()), "taf_no", t.getString("taf_no"),
                    "purpose", t.getString("purpose"), "loc_of_vst", t.getString("loc_of_vst"), "no_of_days", t.getString("no_of_days"),
                    "adv_amt", t.getString("adv_amt"), "adv_status", adv.isEmpty() ? "NA" : adv.get(adv.size() - 1).getString("status"),
                    "exp_status", expStatus(t), "remarks", t.getString("remarks")));
        }
        return out;
    }

    // ---------------------------------------------------------------- approvals and advances (manager side)

    private Object reportingEmployees(String mail) {
        JSONObject me = empByMail(mail);
        List<Object> rows = new ArrayList<>();
        if (me != null) for (JSONObject t : tafs()) {
            JSONObject e = emp(t.getString("emp_no"));
            if (e == null) continue;
            if (list(e, "l1").contains(me.getString("emp_no")) && has(t, W1, WS)) rows.add(approvalRow(t, e, "1"));
            if (list(e, "l2").contains(me.getString("emp_no")) && has(t, W2, AUTO)) rows.add(approvalRow(t, e, "2"));
        }
        return m("emp_list", rows);
    }

    private Map<String, Object> approvalRow(JSONObject t, JSONObject e, String level) {
        String url = API + "/stub/taf/" + t.getString("tid") + "/" + t.getString("yot") + "/" + level + "/";
        return m("tid", t.getString("tid"), "yot", t.getString("yot"), "emp_name", e.getString("name"), "emp_no", e.getString("emp_no"),
                "loc_of_vst", t.getString("loc_of_vst"), "no_of_days", t.getString("no_of_days"), "adv_amt", t.getString("adv_amt"),
                "emp_loc", e.getString("location"), "emp_mob", e.getString("mob"), "accept", url + "accept", "reject", url + "reject",
                "taf_no", t.getString("taf_no"), "status", level);
    }

    /** Accept or reject the journeys of a TAF that wait at one level (the URL minted by approvalRow). */
    private Object tafDecision(String tid, String yot, String level, boolean accept) {
        JSONObject t = taf(tid, yot);
        if (t == null || !(level.equals("1") || level.equals("2"))) return "Invalid link";
        JSONObject e = emp(t.getString("emp_no"));
        boolean hasL2 = e != null && !list(e, "l2").isEmpty();
        int n = 0;
        for (JSONObject j : journeys(t)) {
            String sts = j.getString("sts");
            String fin = j.getString("mode_of_trvl").equals("FLIGHT") ? DESK : GO;
            if (level.equals("1") && (sts.equals(W1) || sts.equals(WS))) {
                j.put("sts", accept ? (sts.equals(W1) && hasL2 ? W2 : fin) : (sts.equals(WS) ? RS : R1));
                n++;
            } else if (level.equals("2") && (sts.equals(W2) || sts.equals(AUTO))) {
                j.put("sts", accept ? fin : R2);
                n++;
            }
        }
        if (n == 0) return "Response Already Successfully!";
        JSONObject init = initialAdvance(t);
        if (journeys(t).stream().anyMatch(j -> FINAL.contains(j.getString("sts")))) {
            if (t.getString("taf_no").equals("0")) {
                t.put("taf_no", "TAF" + next("taf"));
                if (init != null && !init.getString("status").equalsIgnoreCase("Processed")) init.put("status", ADV_OK);
            }
        } else if (!has(t, W1, W2, WS, AUTO) && init != null && init.getString("status").equals(ADV_WAIT)) {
            init.put("status", ADV_NO); // nothing left to approve: the advance falls with the journeys
        }
        return "Response Submitted Successfully!";
    }

    private Object approvalJourneys(String tidAndLevel, String yot) {
        int cut = tidAndLevel.lastIndexOf('_');
        JSONObject t = taf(cut < 0 ? tidAndLevel : tidAndLevel.substring(0, cut), yot);
        if (t == null) return List.of();
        return map(t.getJSONArray("journeys"), o -> {
            JSONObject j = (JSONObject) o;
            return m("tid", t.getString("tid"), "taf_sl", j.getString("taf_sl"), "from", j.getString("from_loc"), "to", j.getString("to_loc"),
                    "dot", j.getString("dat_of_trvl"), "mot", j.getString("mode_of_trvl"), "flight", j.getString("booking_det"));
        });
    }

    private Object managerChangeAdvance(JSONObject b) {
        String amt = s(b, "amt").trim();
        if (!isAmount(amt)) return "Enter valid amount";
        JSONObject t = taf(s(b, "tid").trim(), s(b, "yot").trim());
        if (t == null) return "TAF not found";
        String remark = s(b, "remark").trim();
        if (s(b, "type").equals("new")) {
            if (!t.getString("taf_no").equals("0")) return "TAF is generated, so advance cannot be edited";
            t.put("adv_amt", amt);
            JSONObject init = initialAdvance(t);
            if (init != null) init.put("new_amt", amt).put("remark", remark.isEmpty() ? init.getString("remark") : remark);
            return "Received!";
        }
        if (s(b, "type").equals("edit")) {
            List<JSONObject> pending = objects(t.getJSONArray("advances")).stream()
                    .filter(a -> a.getString("kind").equals("additional") && a.getString("status").equals(ADV_WAIT)).toList();
            if (pending.isEmpty()) return "No pending advance request";
            JSONObject a = pending.get(pending.size() - 1);
            a.put("new_amt", amt);
            if (!remark.isEmpty()) a.put("remark", remark);
            return "Received!";
        }
        return "Unknown type";
    }

    private Object additionalAdvanceRequests(String mail) {
        JSONObject me = empByMail(mail);
        List<Object> rows = new ArrayList<>();
        if (me != null) for (JSONObject t : tafs()) {
            JSONObject e = emp(t.getString("emp_no"));
            if (e == null || !list(e, "l1").contains(me.getString("emp_no"))) continue;
            for (JSONObject a : objects(t.getJSONArray("advances")))
                if (a.getString("kind").equals("additional") && a.getString("status").equals(ADV_WAIT)) {
                    String url = API + "/stub/advance/" + a.getString("id") + "/";
                    rows.add(m("taf_no", t.getString("taf_no"), "emp_no", e.getString("emp_no"), "emp_name", e.getString("name"),
                            "ex_amt", a.getString("ex_amt"), "new_amt", a.getString("new_amt"), "year", t.getString("yot"),
                            "count", a.getString("count"), "remark", a.getString("remark"), "tid", t.getString("tid"),
                            "accept", url + "accept", "reject", url + "reject"));
                }
        }
        return m("emp_list", rows);
    }

    /** Accept or reject one advance entry (the URL minted by additionalAdvanceRequests). */
    private Object advanceDecision(String id, boolean accept) {
        for (JSONObject t : tafs())
            for (JSONObject a : objects(t.getJSONArray("advances"))) {
                if (!a.getString("id").equals(id)) continue;
                if (!a.getString("status").equals(ADV_WAIT)) return "Response Already Successfully!";
                a.put("status", accept ? ADV_OK : ADV_NO);
                if (accept) t.put("adv_amt", add(a.getString("ex_amt"), a.getString("new_amt")));
                return "Response Submitted Successfully!";
            }
        return "Invalid link";
    }

    private Object advanceTableByTafNo(String tafNo, String year) {
        JSONObject t = tafByNo(tafNo, year);
        List<Object> out = new ArrayList<>();
        if (t != null) for (JSONObject a : objects(t.getJSONArray("advances")))
            out.add(m("taf_no", t.getString("taf_no"), "yot", t.getString("yot"), "new_amt", a.getString("new_amt"),
                    "ex_amt", a.getString("ex_amt"), "date", a.getString("date"), "status", a.getString("status"), "remark", a.getString("remark")));
        return out;
    }

    // ---------------------------------------------------------------- expense statements

    private Object expenseTafList(String year, String mail, boolean full) {
        List<Object> out = new ArrayList<>();
        for (JSONObject t : tafsOf(empByMail(mail), year)) {
            if (t.getString("taf_no").equals("0")) continue;
            out.add(!full ? m("taf_no", t.getString("taf_no")) : m("taf_no", t.getString("taf_no"), "purpose", t.getString("purpose"),
                    "loc", t.getString("loc_of_vst"), "date", dates(t).isEmpty() ? "" : dates(t).get(0), "sts", expStatus(t),
                    "adv", t.getString("adv_amt"), "nof_day", t.getString("no_of_days")));
        }
        return out;
    }

    private Object statementDetails(String tafNo, String year) {
        JSONObject t = tafByNo(tafNo, year);
        if (t == null) return "";
        JSONObject s = statementOf(t), e = emp(t.getString("emp_no"));
        JSONObject v = s != null ? s : new JSONObject();
        List<String> d = dates(t);
        JSONArray sec = v.optJSONArray("sec_det") == null ? new JSONArray() : v.getJSONArray("sec_det");
        JSONArray remark = v.optJSONArray("remark") == null ? new JSONArray() : v.getJSONArray("remark");
        List<Object> rows = new ArrayList<>();
        for (JSONObject r : objects(v.optJSONArray("rows") == null ? new JSONArray() : v.getJSONArray("rows"))) {
            boolean file = hasFile(r);
            rows.add(m("date", r.getString("date"), "pur", r.getString("pur"), "ty", r.getString("ty"), "loc", r.getString("loc"),
                    "from", r.getString("from"), "to", r.getString("to"), "remark", r.getString("remark"), "inv", r.getString("inv"),
                    "amt", r.getString("amt"), "day", r.getString("day"), "gst", r.getString("gst"),
                    "fl_name", file ? r.getString("fl_name") : "NA", "url", file ? FILES + "/stub/file/" + r.getString("id") : "NA",
                    "table", r.getString("table"), "id", r.getString("id"), "del", FILES + "/stub/expense/" + r.getString("id") + "/delete"));
        }
        return m("status", s == null ? "new" : "edit", "emp_name", e == null ? v.optString("e_name") : e.getString("name"),
                "emp_no", t.getString("emp_no"), "tid", t.getString("tid"), "yot", t.getString("yot"),
                "man", v.optString("man").isEmpty() ? firstL1(e) : v.getString("man"),
                "dot_st", or(v.optString("dot_st"), d.isEmpty() ? "" : d.get(0)), "st_time", v.optString("st_time"),
                "dot_et", or(v.optString("dot_et"), d.isEmpty() ? "" : d.get(d.size() - 1)), "et_time", v.optString("et_time"),
                "sec_c", String.valueOf(Math.min(toInt(v.optString("sec_c", "0")), sec.length())), "sec_det", sec,
                "exp_c", String.valueOf(rows.size()), "exp_det", rows, "remark", remark, "re_c", String.valueOf(remark.length()),
                "cost", v.optJSONArray("cost") == null ? new JSONArray() : v.getJSONArray("cost"));
    }

    /** Creates or updates the statement of (taf_no, yot) with the keys that are present. */
    private Object upsertStatement(JSONObject b) {
        JSONObject t = tafByNo(s(b, "taf_no").trim(), s(b, "yot").trim());
        if (t == null) return "TAF not found";
        JSONObject s = statementOrCreate(t);
        for (String k : List.of("e_no", "e_name", "man", "region", "sec_c", "re_c"))
            if (b.has(k)) s.put(k, s(b, k).trim());
        String[][] period = {{"fr_date", "dot_st", "st_time"}, {"to_date", "dot_et", "et_time"}};
        for (String[] p : period) {
            if (!b.has(p[0])) continue;
            String v = s(b, p[0]).trim(), day = v, time = "";
            int sp = v.indexOf(' ');
            if (sp >= 0) { day = v.substring(0, sp).trim(); time = v.substring(sp + 1).trim(); }
            if (!day.isEmpty() && !day.equals("null") && !day.equals("Click")) s.put(p[1], date(day));
            s.put(p[2], time.equals("Click here") || time.equals("null") ? "" : time);
        }
        if (b.has("sec_det")) s.put("sec_det", objectsWith(b, "sec_det", "from", "to", "date", "day"));
        if (b.has("remark")) s.put("remark", objectsWith(b, "remark", "e_re", "a_re", "sl"));
        if (b.has("cost")) s.put("cost", objectsWith(b, "cost", "region", "depart", "cost", "pern"));
        String status = s(b, "status").trim();
        if (!status.isEmpty()) {
            s.put("status", status);
            if (status.equals("complete")) s.put("app1", "Pending").put("app2", "Not Required").put("acnt", "NA").put("approved_by", "");
        }
        return "submitted successfully";
    }

    private JSONObject statementOrCreate(JSONObject t) {
        JSONObject s = statementOf(t);
        if (s != null) return s;
        JSONObject e = emp(t.getString("emp_no"));
        s = new JSONObject().put("taf_no", t.getString("taf_no")).put("yot", t.getString("yot")).put("e_no", t.getString("emp_no"))
                .put("e_name", e == null ? "" : e.getString("name")).put("tid", t.getString("tid")).put("man", firstL1(e))
                .put("dot_st", "").put("st_time", "").put("dot_et", "").put("et_time", "").put("status", "pending").put("region", "Domestic")
                .put("sec_c", "0").put("sec_det", new JSONArray()).put("remark", new JSONArray()).put("re_c", "0").put("cost", new JSONArray())
                .put("app1", "NA").put("app2", "NA").put("acnt", "NA").put("approved_by", "").put("rows", new JSONArray());
        st.getJSONArray("statements").put(s);
        return s;
    }

    private static final String[] ROW_KEYS = {"date", "pur", "ty", "loc", "from", "to", "remark", "inv", "amt", "day", "gst"};

    private Object addExpenseRow(JSONObject b) {
        JSONObject t = tafByNo(s(b, "taf_no").trim(), s(b, "yot").trim());
        if (t == null) return List.of(m("sts", "TAF not found"));
        List<JSONObject> in = objects(array(b, "exp_det"));
        if (in.isEmpty()) return List.of(m("sts", "No expense details"));
        JSONObject s = statementOrCreate(t);
        for (JSONObject x : in) {
            JSONObject r = new JSONObject().put("id", String.valueOf(next("row"))).put("table", "exp");
            for (String k : ROW_KEYS) r.put(k, k.equals("date") ? date(s(x, k)) : s(x, k).trim());
            setFile(r, s(x, "fl_name"), x.optString("url", "NA"));
            s.getJSONArray("rows").put(r);
        }
        return List.of(m("sts", "Done"));
    }

    private Object editExpenseRow(JSONObject b) {
        JSONObject[] hit = findRow(s(b, "id").trim());
        List<JSONObject> in = objects(array(b, "exp_det"));
        if (hit == null || (b.has("table") && !s(b, "table").equals(hit[1].getString("table")))) return List.of(m("sts", "Row not found"));
        if (in.isEmpty()) return List.of(m("sts", "No expense details"));
        JSONObject r = hit[1], x = in.get(0);
        for (String k : ROW_KEYS) if (x.has(k)) r.put(k, k.equals("date") ? date(s(x, k)) : s(x, k).trim());
        switch (s(b, "fl_sts")) {
            case "remove" -> setFile(r, "NA", "NA");
            case "change" -> setFile(r, s(x, "fl_name"), x.optString("url", "NA"));
            default -> { } // "same": the stored file stays
        }
        return List.of(m("sts", "Done"));
    }

    private Object deleteExpenseRow(String id) {
        JSONObject[] hit = findRow(id);
        if (hit == null) return "Row not found";
        remove(hit[0].getJSONArray("rows"), hit[1]);
        return "Delete";
    }

    /** Stores the file of a data: URI (mime + base64), or drops it for anything else. */
    private static void setFile(JSONObject r, String name, String url) {
        Matcher d = Pattern.compile("(?s)data:([^;,]*)(;base64)?,(.*)").matcher(url.trim());
        if (!d.matches()) { r.put("fl_name", "NA").put("mime", "").put("data", ""); return; }
        byte[] bytes;
        try {
            bytes = d.group(2) != null ? Base64.getMimeDecoder().decode(d.group(3)) : d.group(3).getBytes(StandardCharsets.UTF_8);
        } catch (IllegalArgumentException bad) {
            r.put("fl_name", "NA").put("mime", "").put("data", "");
            return;
        }
        String fname = name.trim();
        fname = fname.substring(fname.lastIndexOf('/') + 1).trim(); // a plain name: the app saves it as SS_TMS/<fl_name>
        String mime = d.group(1).trim();
        if (mime.isEmpty() || mime.equals("null"))
            mime = fname.toLowerCase(Locale.ROOT).endsWith(".pdf") ? "application/pdf" : fname.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg";
        if (fname.isEmpty() || fname.equals("NA") || fname.equals("..") || fname.equals("."))
            fname = "bill_" + r.getString("id") + (mime.contains("pdf") ? ".pdf" : mime.contains("png") ? ".png" : ".jpg");
        r.put("fl_name", fname).put("mime", mime).put("data", Base64.getEncoder().encodeToString(bytes));
    }

    private static boolean hasFile(JSONObject r) {
        return !r.optString("data").isEmpty() && !r.optString("fl_name", "NA").equals("NA");
    }

    /** {statement, row} holding the expense row with this id, or null. */
    private JSONObject[] findRow(String id) {
        for (JSONObject s : objects(st.getJSONArray("statements")))
            for (JSONObject r : objects(s.getJSONArray("rows")))
                if (r.getString("id").equals(id)) return new JSONObject[] {s, r};
        return null;
    }

    private Object statementsToApprove(String mail) {
        JSONObject me = empByMail(mail);
        List<Object> out = new ArrayList<>();
        if (me != null) for (JSONObject s : objects(st.getJSONArray("statements"))) {
            JSONObject e = emp(ownerOf(s));
            if (e != null && s.getString("status").equals("complete") && !s.getString("app1").equals("Approved")
                    && list(e, "l1").contains(me.getString("emp_no")))
                out.add(m("taf_no", s.getString("taf_no"), "yot", s.getString("yot"), "emp_name", e.getString("name"),
                        "emp_no", e.getString("emp_no"), "mgr", s.getString("man")));
        }
        return out;
    }

    private Object statementsSubmitted(String year, String mail) {
        JSONObject me = empByMail(mail);
        List<Object> out = new ArrayList<>();
        if (me != null) for (JSONObject s : objects(st.getJSONArray("statements")))
            if (s.getString("yot").equals(year.trim()) && s.getString("status").equals("complete") && ownerOf(s).equals(me.getString("emp_no")))
                out.add(m("taf_no", s.getString("taf_no"), "yot", s.getString("yot"), "app1", s.getString("app1"),
                        "app2", s.getString("app2"), "acnt", s.getString("acnt")));
        return out;
    }

    private Object statementsApproved(String year, String mail) {
        JSONObject me = empByMail(mail);
        List<Object> out = new ArrayList<>();
        if (me != null) for (JSONObject s : objects(st.getJSONArray("statements")))
            if (s.getString("yot").equals(year.trim()) && s.getString("approved_by").equalsIgnoreCase(me.getString("emp_no"))) {
                JSONObject e = emp(ownerOf(s));
                out.add(m("taf_no", s.getString("taf_no"), "yot", s.getString("yot"), "tid", s.getString("tid"),
                        "emp_name", e == null ? s.getString("e_name") : e.getString("name")));
            }
        return out;
    }

    /** A manager approves or returns a submitted statement. */
    private Object statementDecision(JSONObject b) {
        JSONObject s = find(st.getJSONArray("statements"),
                x -> x.getString("taf_no").equals(s(b, "taf_no").trim()) && x.getString("yot").equals(s(b, "yot").trim()));
        if (s == null) return "Statement not found";
        if (!s.getString("status").equals("complete")) return "Statement not submitted";
        String mgr = s(b, "mgr").trim();
        JSONObject byMail = mgr.contains("@") ? empByMail(mgr) : null;
        if (byMail != null) mgr = byMail.getString("emp_no");
        switch (s(b, "status").trim()) {
            case "approved" -> s.put("app1", "Approved").put("acnt", "Pending").put("approved_by", mgr.isEmpty() ? s.getString("man") : mgr);
            case "returned" -> {
                JSONArray remark = s.getJSONArray("remark");
                int sl = objects(remark).stream().mapToInt(r -> toInt(r.optString("sl"))).max().orElse(0);
                for (JSONObject r : objects(objectsWith(b, "remark", "a_re")))
                    if (!r.getString("a_re").trim().isEmpty())
                        remark.put(new JSONObject().put("e_re", "").put("a_re", r.getString("a_re").trim()).put("sl", String.valueOf(++sl)));
                s.put("re_c", String.valueOf(remark.length())).put("status", "pending").put("app1", "Returned").put("acnt", "NA");
            }
            default -> { return "Invalid status"; }
        }
        return "submitted successfully";
    }

    // ---------------------------------------------------------------- cost centres

    private Object costCentres(JSONObject b) {
        List<Object> out = new ArrayList<>();
        String region = s(b, "region").trim(), depart = s(b, "depart").trim();
        switch (s(b, "type")) {
            case "Region" -> objects(st.getJSONArray("regions")).forEach(r -> out.add(m("name", r.getString("name"))));
            case "Department", "Cost Centre" -> {
                JSONObject r = find(st.getJSONArray("regions"), x -> x.getString("name").equals(region));
                if (r == null) break;
                if (s(b, "type").equals("Department")) {
                    objects(r.getJSONArray("departments")).forEach(d -> out.add(m("name", d.getString("name"))));
                } else {
                    JSONObject d = find(r.getJSONArray("departments"), x -> x.getString("name").equals(depart));
                    if (d != null) for (Object c : d.getJSONArray("cost_centres")) out.add(m("name", c));
                }
            }
            case "Employee Cost Centre" -> {
                JSONObject e = emp(s(b, "emp_no").trim());
                if (e != null) out.add(m("cost", e.getString("cost_centre")));
            }
            default -> { }
        }
        return out;
    }

    // ---------------------------------------------------------------- state helpers

    private List<JSONObject> tafs() { return objects(st.getJSONArray("tafs")); }

    private List<JSONObject> tafsOf(JSONObject e, String year) {
        if (e == null) return List.of();
        return tafs().stream().filter(t -> t.getString("emp_no").equals(e.getString("emp_no")) && t.getString("yot").equals(year.trim())).toList();
    }

    /** TAF by tid, and by year of travel when one is given. */
    private JSONObject taf(String tid, String yot) {
        return find(st.getJSONArray("tafs"), t -> t.getString("tid").equalsIgnoreCase(tid.trim()) && (yot.isBlank() || t.getString("yot").equals(yot.trim())));
    }

    /** TAF by its generated number (never "0") and year. */
    private JSONObject tafByNo(String tafNo, String yot) {
        if (tafNo.isBlank() || tafNo.trim().equals("0")) return null;
        return find(st.getJSONArray("tafs"), t -> t.getString("taf_no").equalsIgnoreCase(tafNo.trim()) && t.getString("yot").equals(yot.trim()));
    }

    private JSONObject statementOf(JSONObject t) {
        if (t.getString("taf_no").equals("0")) return null;
        return find(st.getJSONArray("statements"), s -> s.getString("taf_no").equals(t.getString("taf_no")) && s.getString("yot").equals(t.getString("yot")));
    }

    /** The employee a statement belongs to: the owner of its TAF. */
    private String ownerOf(JSONObject s) {
        JSONObject t = tafByNo(s.getString("taf_no"), s.getString("yot"));
        return t == null ? s.optString("e_no") : t.getString("emp_no");
    }

    private String expStatus(JSONObject t) {
        JSONObject s = statementOf(t);
        return s == null ? "NA" : s.getString("status");
    }

    private static List<JSONObject> journeys(JSONObject t) { return objects(t.getJSONArray("journeys")); }

    private static boolean has(JSONObject t, String... sts) {
        List<String> l = List.of(sts);
        return journeys(t).stream().anyMatch(j -> l.contains(j.getString("sts")));
    }

    /** Journey dates, sorted; the cancelled ones count only when nothing else is left. */
    private static List<String> dates(JSONObject t) {
        List<String> d = journeys(t).stream().filter(j -> !j.getString("sts").equals(CANCELLED)).map(j -> j.getString("dat_of_trvl")).sorted().toList();
        return d.isEmpty() ? journeys(t).stream().map(j -> j.getString("dat_of_trvl")).sorted().toList() : d;
    }

    private static JSONObject initialAdvance(JSONObject t) {
        return find(t.getJSONArray("advances"), a -> a.getString("kind").equals("initial"));
    }

    private JSONObject advanceEntry(String kind, String exAmt, String newAmt, String remark, String count) {
        return new JSONObject().put("id", "A" + next("adv")).put("kind", kind).put("date", LocalDate.now().toString())
                .put("ex_amt", exAmt).put("new_amt", newAmt).put("remark", remark).put("status", ADV_WAIT).put("count", count);
    }

    private JSONObject emp(String no) {
        return no.isBlank() ? null : find(st.getJSONArray("employees"), e -> e.getString("emp_no").equalsIgnoreCase(no.trim()));
    }

    private JSONObject empByMail(String mail) {
        return mail.isBlank() ? null : find(st.getJSONArray("employees"), e -> e.getString("mail").equalsIgnoreCase(mail.trim()));
    }

    private JSONObject account(String uname) {
        return uname.isBlank() ? null : find(st.getJSONArray("accounts"), a -> a.getString("uname").equalsIgnoreCase(uname.trim()));
    }

    private JSONObject accountOfEmp(String no) {
        return no.isBlank() ? null : find(st.getJSONArray("accounts"), a -> a.getString("emp_no").equalsIgnoreCase(no.trim()));
    }

    /** A profile is complete with a mail address and at least one L1 and one L2 manager. */
    private static boolean complete(JSONObject e) {
        return !e.getString("mail").isBlank() && !list(e, "l1").isEmpty() && !list(e, "l2").isEmpty();
    }

    private static String depart(JSONObject acc, JSONObject e) {
        return acc != null && !acc.optString("depart").isBlank() ? acc.getString("depart") : e.getString("department");
    }

    private static String disp(JSONObject e) { return e.getString("name") + "-" + e.getString("emp_no"); }

    private String dispNo(List<String> nos, int i) {
        if (i >= nos.size()) return "";
        JSONObject e = emp(nos.get(i));
        return e == null ? nos.get(i) : disp(e);
    }

    private String dispAll(List<String> nos) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < nos.size(); i++) out.add(dispNo(nos, i));
        return String.join(", ", out);
    }

    private static String firstL1(JSONObject e) {
        List<String> l1 = e == null ? List.of() : list(e, "l1");
        return l1.isEmpty() ? "" : l1.get(0);
    }

    private int next(String kind) {
        JSONObject seq = st.getJSONObject("seq");
        int n = seq.optInt(kind) + 1;
        seq.put(kind, n);
        return n;
    }

    // ---------------------------------------------------------------- small utilities

    private static String arg(List<String> a, int i) { return i < a.size() ? a.get(i) : ""; }

    /** A request string: absent or null keys are "", payload-breaking characters (and the apostrophes the app refuses) removed. */
    private static String s(JSONObject o, String k) {
        Object v = o.opt(k);
        return v == null || v == JSONObject.NULL ? "" : Server.clean(v.toString()).replace("'", "");
    }

    /** A request array, also when it arrives as a string that holds JSON. */
    private static JSONArray array(JSONObject b, String k) {
        Object v = b.opt(k);
        if (v instanceof JSONArray a) return a;
        try { return v instanceof String str ? new JSONArray(str) : new JSONArray(); } catch (RuntimeException e) { return new JSONArray(); }
    }

    /** The objects of a request array, keeping only the given keys as cleaned strings. */
    private static JSONArray objectsWith(JSONObject b, String k, String... keys) {
        JSONArray out = new JSONArray();
        for (JSONObject x : objects(array(b, k))) {
            JSONObject y = new JSONObject();
            for (String key : keys) y.put(key, s(x, key).trim());
            out.put(y);
        }
        return out;
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (Object o : a) if (o instanceof JSONObject j) out.add(j);
        return out;
    }

    private static JSONObject find(JSONArray a, Predicate<JSONObject> p) {
        return objects(a).stream().filter(p).findFirst().orElse(null);
    }

    private static void remove(JSONArray a, Object item) {
        for (int i = 0; i < a.length(); i++) if (a.get(i) == item) { a.remove(i); return; }
    }

    private static List<Object> map(JSONArray a, java.util.function.Function<Object, Object> f) {
        List<Object> out = new ArrayList<>();
        for (Object o : a) out.add(f.apply(o));
        return out;
    }

    private static List<String> list(JSONObject e, String k) {
        List<String> out = new ArrayList<>();
        JSONArray a = e.optJSONArray(k);
        if (a != null) for (Object o : a) if (!o.toString().isBlank()) out.add(o.toString());
        return out;
    }

    /** "E12" or "E12,E13" as a list of numbers. */
    private static List<String> numbers(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split(",")) if (!p.isBlank()) out.add(p.trim());
        return out;
    }

    /** An ordered map from key, value pairs: the payload objects. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) out.put(kv[i].toString(), kv[i + 1]);
        return out;
    }

    private static List<Object> status(String sts) { return List.of(m("status", sts)); }

    private static String part(String[] p, int i) { return i < p.length && !p[i].isBlank() ? p[i].trim() : "NA"; }

    private static String or(String v, String fallback) { return v == null || v.isBlank() ? fallback : v; }

    private static int toInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static boolean isAmount(String s) { return s.matches("\\d+(\\.\\d+)?"); }

    private static String amountOr0(String s) { return isAmount(s.trim()) ? s.trim() : "0"; }

    private static String add(String a, String b) {
        try { return new BigDecimal(a.trim()).add(new BigDecimal(b.trim())).stripTrailingZeros().toPlainString(); }
        catch (RuntimeException e) { return b; }
    }

    private static final Pattern YMD = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})"),
            DMY = Pattern.compile("(\\d{1,2})[-/](\\d{1,2})[-/](\\d{4})");

    /** yyyy-M-d (or d-M-yyyy) as yyyy-MM-dd; anything else unchanged. */
    static String date(String d) {
        String t = d.trim();
        Matcher m = YMD.matcher(t);
        if (m.matches()) return String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        m = DMY.matcher(t);
        if (m.matches()) return String.format("%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
        return t;
    }
}
