// Stand-in for the app's own API server (not available): the discover feed, its cash eggs and
// the users' wallets, in memory.
package standin.server.discover;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import standin.server.ApiException;
import standin.server.accounts.Account;
import standin.server.accounts.AccountState;

/**
 * Posts (newest first by id), each maybe with a cash egg: a sum split over a number of shares,
 * won by answering its questions right. A user's wallet holds what the eggs paid, the account
 * bound for withdrawals (after an SMS code) and the withdrawals asked for.
 */
public class DiscoverState {

    static final int PAGE_SIZE = 10;

    /**
     * One question of an egg: its options as code → text and the code of the right one.
     */
    public static class Question {
        final String title;
        final String answer;
        final Map<String, String> options;

        public Question(String title, String answer, Map<String, String> options) {
            this.title = title;
            this.answer = answer;
            this.options = options;
        }
    }

    static class Egg {
        int caidId;
        double totalAmount;
        int count;
        double paid;
        final List<Question> questions = new ArrayList<Question>();
        final Map<String, Double> winners = new HashMap<String, Double>();
    }

    static class Post {
        int postId;
        String email;
        String rname;
        String portraitPath;
        String content;
        int msgType;
        int scope;
        long time;
        List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        List<String> labels = new ArrayList<String>();
        final Set<String> praisedBy = new HashSet<String>();
        final Set<String> reportedBy = new HashSet<String>();
        Egg egg;
    }

    static class Wallet {
        double totalAmount;
        double cumulativeAmount;
        double withdrawing;
        String name;
        String payAccount;
        String phone;
        int payType;
        String bgPicture;
        String smsPhone;
        String smsCode;
        String rname;
        final List<Map<String, Object>> eggRecords = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> bills = new ArrayList<Map<String, Object>>();
    }

    private final List<Post> posts = new ArrayList<Post>();
    private final Map<String, Wallet> wallets = new HashMap<String, Wallet>();
    private final Set<String> uploadTokens = new HashSet<String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private int nextPostId = 1;
    private int nextCaidId = 1;

    /**
     * A post with a cash egg of totalAmount in count shares, put up by email (an advertiser).
     */
    public synchronized int addEggPost(String email, String content, double totalAmount, int count,
                                       Question... questions) throws ApiException {
        Post post = post(addPost(email, content));
        Egg egg = new Egg();
        egg.caidId = nextCaidId++;
        egg.totalAmount = totalAmount;
        egg.count = count;
        egg.questions.addAll(Arrays.asList(questions));
        post.egg = egg;
        return post.postId;
    }

    /**
     * A storage upload token in the SDK's form "key:sign:policy" (policy = URL-safe Base64 of
     * {scope, deadline}), valid for one hour.
     */
    synchronized String newUploadToken(String email) {
        String policy = "{\"scope\":\"discover\",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String token = "standin:" + Long.toHexString(random.nextLong()) + ":"
                + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        uploadTokens.add(token);
        return token;
    }

    /**
     * Keeps an uploaded file under its key; false for a token this server did not issue.
     */
    synchronized boolean upload(String token, String key, byte[] bytes) {
        if (token == null || !uploadTokens.contains(token) || key == null) {
            return false;
        }
        uploads.put(key, bytes);
        return true;
    }

    /**
     * The bytes uploaded under a key, or null.
     */
    public synchronized byte[] uploaded(String key) {
        return uploads.get(key);
    }

    /**
     * A post without an egg, by email.
     */
    public synchronized int addPost(String email, String content) {
        return newPost(email, email.substring(0, email.indexOf('@')), "", content).postId;
    }

    /**
     * The labels and file keys of a post.
     */
    public synchronized List<String> labelsOf(int postId) throws ApiException {
        return new ArrayList<String>(post(postId).labels);
    }

    public synchronized List<String> fileKeysOf(int postId) throws ApiException {
        List<String> keys = new ArrayList<String>();
        for (Map<String, Object> file : post(postId).files) {
            keys.add(String.valueOf(file.get("filePath")));
        }
        return keys;
    }

    public synchronized String contentOf(int postId) throws ApiException {
        return post(postId).content;
    }

    public synchronized int praisesOf(int postId) throws ApiException {
        return post(postId).praisedBy.size();
    }

    /**
     * The SMS code last sent to the account's phone (what the user reads on the phone), or null.
     */
    public synchronized String smsCodeOf(String email) {
        return wallet(email).smsCode;
    }

    /**
     * The ids of the posts, newest first.
     */
    public synchronized List<Integer> postIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Post post : posts) {
            ids.add(post.postId);
        }
        return ids;
    }

    synchronized int publish(Account account, String content, int msgType, int scope,
                             List<Map<String, Object>> files, List<String> labels) throws ApiException {
        if (account.getEnterprise() == Account.ENTERPRISE_PERSONAL) {
            throw new ApiException(2, "企业邮箱用户才可以发布哦!");
        }
        if ((content == null || content.trim().isEmpty()) && files.isEmpty()) {
            throw new ApiException(1, "content is required");
        }
        if (labels.size() > 5) {
            throw new ApiException(1, "最多添加5个标签");
        }
        for (Map<String, Object> file : files) {
            if (!uploads.containsKey(String.valueOf(file.get("filePath")))) {
                throw new ApiException(1, "file not uploaded: " + file.get("filePath"));
            }
        }
        Post post = newPost(account.getEmail(), account.getUserName(), account.getPortraitPath(), content);
        post.msgType = msgType;
        post.scope = scope;
        post.files = files;
        post.labels = labels;
        return post.postId;
    }

    private Post newPost(String email, String rname, String portraitPath, String content) {
        Post post = new Post();
        post.postId = nextPostId++;
        post.email = email;
        post.rname = rname;
        post.portraitPath = portraitPath;
        post.content = content;
        post.time = System.currentTimeMillis();
        posts.add(0, post);
        return post;
    }

    /**
     * A page of the feed. autoPostId 0 asks for the newest page; an autoPostId at or above postId
     * (the newest id the client knows) asks for the posts newer than it; -1 for the page after
     * postId; any other for the page after autoPostId. pages counts this page and those after it.
     */
    synchronized Map<String, Object> page(String email, int postId, int autoPostId) {
        List<Post> selected = new ArrayList<Post>();
        int older = Integer.MAX_VALUE;
        boolean newer = false;
        if (autoPostId == -1) {
            older = postId;
        } else if (autoPostId > 0 && autoPostId >= postId) {
            newer = true;
        } else if (autoPostId > 0) {
            older = autoPostId;
        }
        int left = 0;
        for (Post post : posts) {
            if (newer ? post.postId > autoPostId : post.postId < older) {
                left++;
                if (newer || selected.size() < PAGE_SIZE) {
                    selected.add(post);
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Post post : selected) {
            list.add(postJson(post, email));
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("postId", posts.isEmpty() ? 0 : posts.get(0).postId);
        body.put("pages", newer ? 1 : Math.max(1, (left + PAGE_SIZE - 1) / PAGE_SIZE));
        body.put("discoveryPosts", list);
        return body;
    }

    private Map<String, Object> postJson(Post post, String email) {
        Map<String, Object> contacts = new LinkedHashMap<String, Object>();
        contacts.put("email", post.email);
        contacts.put("rname", post.rname);
        contacts.put("portraitPath", post.portraitPath);
        contacts.put("companyName", post.email.substring(post.email.indexOf('@') + 1));
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("postId", post.postId);
        json.put("content", post.content);
        json.put("msgType", post.msgType);
        json.put("scope", post.scope);
        json.put("praiseCount", post.praisedBy.size());
        json.put("isPraise", post.praisedBy.contains(key(email)) ? 1 : 0);
        json.put("isCaid", post.egg == null ? 0 : 1);
        json.put("isCaidOpened", post.egg != null && post.egg.winners.containsKey(key(email)) ? 1 : 0);
        json.put("isDeleted", 0);
        json.put("time", post.time);
        json.put("contacts", contacts);
        json.put("fileList", post.files);
        return json;
    }

    synchronized void praise(String email, int postId) throws ApiException {
        if (!post(postId).praisedBy.add(key(email))) {
            throw new ApiException(2, "已经赞过了");
        }
    }

    synchronized void report(String email, int postId) throws ApiException {
        if (!post(postId).reportedBy.add(key(email))) {
            throw new ApiException(2, "您已经举报过该帖子");
        }
    }

    /**
     * The egg of a post: status 1 with the amount won as the message when the user has answered,
     * else status 0. An egg with no share left ends with code 2.
     */
    synchronized Object[] openEgg(String email, int postId) throws ApiException {
        Post post = post(postId);
        Egg egg = post.egg;
        if (egg == null) {
            throw new ApiException(2, "该帖子没有彩蛋");
        }
        Double won = egg.winners.get(key(email));
        if (won == null && egg.winners.size() >= egg.count) {
            throw new ApiException(2, "彩蛋已被抢光了");
        }
        Map<String, Object> caid = new LinkedHashMap<String, Object>();
        caid.put("caidId", egg.caidId);
        caid.put("postId", post.postId);
        caid.put("totalAmount", (int) egg.totalAmount);
        caid.put("useAmount", round(egg.paid));
        caid.put("surplusAmount", round(egg.totalAmount - egg.paid));
        caid.put("averageAmount", round(egg.totalAmount / egg.count));
        caid.put("count", egg.count);
        caid.put("useCount", egg.winners.size());
        caid.put("status", won == null ? 0 : 1);
        List<Map<String, Object>> problems = new ArrayList<Map<String, Object>>();
        for (Question question : egg.questions) {
            List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, String> option : question.options.entrySet()) {
                Map<String, Object> o = new LinkedHashMap<String, Object>();
                o.put("code", option.getKey());
                o.put("content", option.getValue());
                options.add(o);
            }
            Map<String, Object> problem = new LinkedHashMap<String, Object>();
            problem.put("title", question.title);
            problem.put("type", 0);
            problem.put("problemOptions", options);
            problems.add(problem);
        }
        caid.put("problems", problems);
        return new Object[]{caid, won == null ? "success" : format(won)};
    }

    /**
     * Checks the answers (codes in question order, comma-separated); right ones win an equal
     * share of what is left, credited to the wallet. Returns the amount as text.
     */
    synchronized String answer(String email, int postId, int caidId, String answers) throws ApiException {
        Egg egg = post(postId).egg;
        if (egg == null || egg.caidId != caidId) {
            throw new ApiException(2, "彩蛋不存在");
        }
        if (egg.winners.containsKey(key(email))) {
            throw new ApiException(3, "您已经领取过该彩蛋");
        }
        if (egg.winners.size() >= egg.count) {
            throw new ApiException(2, "彩蛋已被抢光了");
        }
        String[] given = answers.split(",");
        if (given.length != egg.questions.size()) {
            throw new ApiException(2, "请回答完问题");
        }
        for (int i = 0; i < given.length; i++) {
            if (!egg.questions.get(i).answer.equals(given[i].trim())) {
                throw new ApiException(2, "回答错误，没有领到彩蛋");
            }
        }
        double amount = round((egg.totalAmount - egg.paid) / (egg.count - egg.winners.size()));
        egg.paid += amount;
        egg.winners.put(key(email), amount);
        Wallet wallet = wallet(email);
        wallet.totalAmount = round(wallet.totalAmount + amount);
        wallet.cumulativeAmount = round(wallet.cumulativeAmount + amount);
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("caidId", caidId);
        record.put("amount", amount);
        record.put("time", System.currentTimeMillis());
        wallet.eggRecords.add(0, record);
        return format(amount);
    }

    /**
     * Answers a post's egg for email as the app would (tests, to give a wallet its earnings).
     */
    public synchronized String winEgg(String email, int postId, String answers) throws ApiException {
        return answer(email, postId, post(postId).egg.caidId, answers);
    }

    synchronized Map<String, Object> advertCount(String email) {
        int count = 0;
        int praises = 0;
        for (Post post : posts) {
            if (key(post.email).equals(key(email))) {
                count++;
                praises += post.praisedBy.size();
            }
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("praiseCount", praises);
        body.put("advertCount", count);
        body.put("bgPicture", wallet(email).bgPicture);
        return body;
    }

    /** The feed background the email set last, or null. */
    public synchronized String bgPictureOf(String email) {
        return wallet(email).bgPicture;
    }

    synchronized void setBgPicture(String email, String url) {
        wallet(email).bgPicture = url;
    }

    synchronized Map<String, Object> account(Account account) {
        Wallet wallet = wallet(account.getEmail());
        wallet.rname = account.getUserName();
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("email", account.getEmail());
        body.put("accountType", 0);
        body.put("totalAmount", wallet.totalAmount);
        body.put("frozenAmount", 0.0);
        body.put("cumulativeAmount", wallet.cumulativeAmount);
        body.put("withdrawalTotalAmount", wallet.withdrawing);
        body.put("phone", wallet.phone);
        body.put("payType", wallet.payType);
        body.put("payAccount", wallet.payAccount);
        body.put("name", wallet.name);
        Map<String, Object> contacts = new LinkedHashMap<String, Object>();
        contacts.put("rname", account.getUserName());
        contacts.put("email", account.getEmail());
        contacts.put("portraitPath", account.getPortraitPath());
        body.put("contacts", contacts);
        return body;
    }

    synchronized Map<String, Object> eggHistory(String email, int pageNum) {
        return pageOf(wallet(email).eggRecords, pageNum, "caidRecordList");
    }

    synchronized Map<String, Object> withdrawals(String email, int pageNum) {
        return pageOf(wallet(email).bills, pageNum, "discoveryAccountbillRecordList");
    }

    private static Map<String, Object> pageOf(List<Map<String, Object>> all, int pageNum, String listName) {
        int from = Math.max(0, (pageNum - 1) * PAGE_SIZE);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(
                all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("pageNum", pageNum);
        body.put("pages", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        body.put(listName, list);
        return body;
    }

    /**
     * Everyone's earnings, highest first, each with the portrait of the account it holds.
     */
    synchronized List<Map<String, Object>> ranking(AccountState accounts) {
        List<Map.Entry<String, Wallet>> entries = new ArrayList<Map.Entry<String, Wallet>>(wallets.entrySet());
        entries.sort((a, b) -> Double.compare(b.getValue().cumulativeAmount, a.getValue().cumulativeAmount));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Wallet> entry : entries) {
            if (entry.getValue().cumulativeAmount <= 0) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("cumulativeAmount", entry.getValue().cumulativeAmount);
            Account account = accounts.find(entry.getKey());
            item.put("portraitPath", account == null ? "" : account.getPortraitPath());
            item.put("rname", entry.getValue().rname);
            item.put("email", entry.getKey());
            list.add(item);
        }
        return list;
    }

    synchronized void sendSmsCode(String email, String phone) throws ApiException {
        if (!phone.matches("1\\d{10}")) {
            throw new ApiException(2, "手机号码不合法");
        }
        Wallet wallet = wallet(email);
        wallet.smsPhone = phone;
        wallet.smsCode = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    synchronized void bind(String email, String name, String payAccount, int payType, String phone,
                           String code) throws ApiException {
        Wallet wallet = wallet(email);
        if (wallet.smsCode == null || !phone.equals(wallet.smsPhone) || !wallet.smsCode.equals(code)) {
            throw new ApiException(2, "验证码错误");
        }
        wallet.smsCode = null;
        wallet.name = name;
        wallet.payAccount = payAccount;
        wallet.payType = payType;
        wallet.phone = phone;
    }

    synchronized void withdraw(String email, double amount, String payAccount) throws ApiException {
        Wallet wallet = wallet(email);
        if (wallet.payAccount == null || !wallet.payAccount.equals(payAccount)) {
            throw new ApiException(2, "请先绑定提现账户");
        }
        if (amount <= 0 || amount > wallet.totalAmount) {
            throw new ApiException(2, "提现金额超出可用金额");
        }
        wallet.totalAmount = round(wallet.totalAmount - amount);
        wallet.withdrawing = round(wallet.withdrawing + amount);
        Map<String, Object> bill = new LinkedHashMap<String, Object>();
        bill.put("amount", amount);
        bill.put("payAccount", payAccount);
        bill.put("remark", "提现处理中");
        bill.put("status", 0);
        bill.put("time", System.currentTimeMillis());
        wallet.bills.add(0, bill);
    }

    private Post post(int postId) throws ApiException {
        for (Post post : posts) {
            if (post.postId == postId) {
                return post;
            }
        }
        throw new ApiException(2, "帖子不存在");
    }

    private Wallet wallet(String email) {
        Wallet wallet = wallets.get(key(email));
        if (wallet == null) {
            wallet = new Wallet();
            wallets.put(key(email), wallet);
        }
        return wallet;
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String format(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
