// Stand-in game server for running and testing the app on this machine; not the real server.
package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import cyvatro.bubble.breaker.dual.base.Constants;
import cyvatro.bubble.breaker.dual.model.BubbleModel;

/**
 * A plain stand-in for the game server, for running and testing the app on this machine; it is
 * not the real server. It speaks the protocol of ../shared/protocol.md on loopback and keeps its
 * state in memory, seeded from seed.txt beside it. Scores are got by replaying the sent moves on
 * the board with the app's own BubbleModel.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=gameserver.GameServer -Dexec.classpathScope=test
 * Settings (system properties): port (default Constants.SERVER_PORT), seed (default
 * stubs/gameserver/seed.txt), latest.version (default a).
 */
public class GameServer {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yy/MM/dd");
	private static final int INIT_DUEL_SCORE = 1500;
	private static final int DUEL_POINTS = 16;

	private final ServerSocket serverSocket;
	private final String latestVersion;
	private final Random random = new Random();
	private final Timer duelTimer = new Timer(true);
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, String> invitations = new LinkedHashMap<String, String>();
	private int duelCount = 0;

	private String today = null;
	private String board = null;
	private final Map<String, String> scoringDevices = new LinkedHashMap<String, String>();
	private String yesterdayBoard = "";

	static class Player {
		String name;
		String pass;
		int duelScore = INIT_DUEL_SCORE;
		int won = 0;
		int lost = 0;
		int[] tops = new int[3];
		int todayScore = 0;
		String todayMoves = null;
		int yesterdayScore = 0;
		String yesterdayMoves = null;
		int bestScore = 0;
		List<String> history = new ArrayList<String>();
		Connection connection = null;
		Duel duel = null;

		String dailyRecord() {
			return name + " " + todayScore + " " + tops[0] + " " + tops[1] + " " + tops[2];
		}

		String duelRecord() {
			return name + " " + duelScore + " " + won + " " + lost;
		}
	}

	static class Duel {
		int number;
		String board;
		Player[] players = new Player[2];
		Integer[] scores = new Integer[2];
		String[] moves = new String[] { "", "" };
		TimerTask timeUp;
	}

	public GameServer(int port, String seedFile, String latestVersion) throws IOException {
		this.latestVersion = latestVersion;
		newDay(LocalDate.now(ZoneOffset.UTC).format(DAY));
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			String[] t = line.trim().split(" ");
			if (t[0].equals("player")) {
				Player p = new Player();
				p.name = t[1];
				p.pass = t[2];
				p.duelScore = Integer.parseInt(t[3]);
				p.won = Integer.parseInt(t[4]);
				p.lost = Integer.parseInt(t[5]);
				for (int i = 0; i < 3; i++) {
					p.tops[i] = Integer.parseInt(t[6 + i]);
				}
				players.put(p.name, p);
			} else if (t[0].equals("yesterday")) {
				yesterdayBoard = t[1];
			} else if (t[0].equals("game")) {
				Player p = players.get(t[1]);
				p.yesterdayMoves = t[2];
				p.yesterdayScore = replay(yesterdayBoard, t[2]);
				p.bestScore = Math.max(p.bestScore, p.yesterdayScore);
			} else if (t[0].equals("duel")) {
				addHistory(players.get(t[1]), players.get(t[2]), t[3], t[4], t[5]);
			}
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "stand-in game server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(Integer.getInteger("port", Constants.SERVER_PORT),
				System.getProperty("seed", "stubs/gameserver/seed.txt"), System.getProperty("latest.version", "a"));
		System.out.println("Stand-in game server listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
		duelTimer.cancel();
		synchronized (this) {
			for (Player p : players.values()) {
				if (p.connection != null) {
					p.connection.close();
				}
			}
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				Connection connection = new Connection(socket);
				Thread reader = new Thread(connection::serve, "stand-in client");
				reader.setDaemon(true);
				reader.start();
			}
		} catch (IOException e) {
			// the server socket was closed
		}
	}

	/** The score of the moves "r.c.r.c." replayed on the board, as the app replays them. */
	static int replay(String board, String moves) {
		BubbleModel model = new BubbleModel((byte) 13, (byte) 11);
		model.setBoard(board);
		String[] t = moves.split("[.]");
		for (int i = 0; i + 1 < t.length; i += 2) {
			model.getConnectedBubble(Byte.parseByte(t[i]), Byte.parseByte(t[i + 1]));
			model.desctroyTheConnectedBubbles(false);
		}
		return model.getGameScore();
	}

	private String randomBoard() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 13 * 11; i++) {
			sb.append(random.nextInt(5));
		}
		return sb.toString();
	}

	/** Today's games become yesterday's, today's top three count a place, a new board is dealt. */
	private void newDay(String day) {
		if (today != null) {
			List<Player> ranked = sorted(p -> p.todayScore);
			for (int i = 0; i < 3 && i < ranked.size() && ranked.get(i).todayScore > 0; i++) {
				ranked.get(i).tops[i]++;
			}
			yesterdayBoard = board;
			for (Player p : players.values()) {
				p.yesterdayScore = p.todayScore;
				p.yesterdayMoves = p.todayMoves;
				p.todayScore = 0;
				p.todayMoves = null;
			}
			scoringDevices.clear();
		}
		today = day;
		board = randomBoard();
	}

	private void checkDay() {
		String day = LocalDate.now(ZoneOffset.UTC).format(DAY);
		if (!day.equals(today)) {
			newDay(day);
		}
	}

	private List<Player> sorted(ToIntFunction<Player> score) {
		List<Player> list = new ArrayList<Player>(players.values());
		list.sort(Comparator.comparingInt(score).reversed());
		return list;
	}

	private List<Player> online() {
		return players.values().stream().filter(p -> p.connection != null).collect(Collectors.toList());
	}

	private void sendToOnline(String tag, String text) {
		for (Player p : online()) {
			p.connection.send(tag, text);
		}
	}

	private String who() {
		List<Player> list = online();
		StringBuilder sb = new StringBuilder().append(list.size());
		for (Player p : list) {
			int achievement = p.duelScore > INIT_DUEL_SCORE ? Math.min(10, (p.duelScore - 1401) / 100) : 0;
			sb.append('.').append(p.name).append(' ').append(p.duelScore).append(' ').append(p.todayScore).append(' ')
					.append(p.tops[0]).append(' ').append(p.tops[1]).append(' ').append(p.tops[2]).append(' ')
					.append(p.duel == null ? "--" : String.valueOf(p.duel.number)).append(' ').append(achievement);
		}
		return sb.toString();
	}

	private static String join(List<Player> list, Function<Player, String> record) {
		return list.stream().map(record).collect(Collectors.joining("."));
	}

	/** One client: the login line first, then one command a line. */
	class Connection {
		private final Socket socket;
		private Writer out;
		private Player player = null;
		private String deviceId = "";

		Connection(Socket socket) {
			this.socket = socket;
		}

		void serve() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				out.write("<bb>");
				out.flush();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					synchronized (GameServer.this) {
						checkDay();
						if (player == null) {
							login(line.trim());
						} else {
							command(line.trim());
						}
					}
				}
			} catch (IOException e) {
				// the connection ended
			}
			synchronized (GameServer.this) {
				close();
			}
		}

		synchronized void send(String tag, String text) {
			try {
				out.write("<" + tag + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">");
				out.flush();
			} catch (IOException e) {
				// the reader sees the connection end
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
			if (player != null && player.connection == this) {
				player.connection = null;
				player = null;
				sendToOnline("who", who());
			}
		}

		private void login(String line) {
			int first = line.indexOf('.');
			int last = line.lastIndexOf('.');
			if (first < 0 || first == last) {
				close();
				return;
			}
			String name = line.substring(0, first);
			String pass = line.substring(first + 1, last);
			String versionAndDevice = line.substring(last + 1);
			if (versionAndDevice.isEmpty() || versionAndDevice.substring(0, 1).compareTo(latestVersion) < 0) {
				send("msc_msg", Constants.NEED_NEW_CLIENT);
				close();
				return;
			}
			deviceId = versionAndDevice.substring(1);
			Player p = players.get(name);
			if (p == null) {
				p = new Player();
				p.name = name;
				p.pass = pass;
				players.put(name, p);
			} else if (!p.pass.equals(pass)) {
				send("invld_pass", name);
				close();
				return;
			}
			if (p.connection != null) {
				p.connection.player = null;
				p.connection.close();
			}
			p.connection = this;
			player = p;
			send("wlc_msg", "Welcome " + name);
			sendToOnline("who", who());
		}

		private void command(String line) {
			String[] t = line.split("[.]", 2);
			String arg = t.length > 1 ? t[1] : "";
			switch (t[0]) {
			case "dbs":
				send("dbs", join(sorted(p -> p.todayScore).stream().filter(p -> p.todayScore > 0).collect(Collectors.toList()),
						Player::dailyRecord));
				break;
			case "who":
				send("who", who());
				break;
			case "ybs":
				send("ybs", join(sorted(p -> p.yesterdayScore).stream().filter(p -> p.yesterdayMoves != null).collect(Collectors.toList()),
						p -> p.name + " " + p.yesterdayScore));
				break;
			case "abs":
				send("abs", join(sorted(p -> p.bestScore).stream().filter(p -> p.bestScore > 0).collect(Collectors.toList()),
						p -> p.name + " " + p.bestScore));
				break;
			case "dgm":
				send("dgm", today + "." + board + "." + sorted(p -> p.todayScore).get(0).todayScore + "." + player.todayScore);
				break;
			case "scr":
				score(arg);
				break;
			case "ybo": {
				Player p = players.get(arg);
				send("ybo", p == null || p.yesterdayMoves == null ? ""
						: p.name + " " + yesterdayBoard + " " + p.yesterdayMoves + " " + p.yesterdayScore);
				break;
			}
			case "dub":
				send("dub", join(sorted(p -> p.duelScore).stream().filter(p -> p.duelScore > INIT_DUEL_SCORE).collect(Collectors.toList()),
						Player::duelRecord));
				break;
			case "dul":
				invite(arg.split("[.]")[0], Integer.parseInt(arg.split("[.]")[1]));
				break;
			case "dud": {
				Player inviter = players.get(arg);
				if (inviter != null && player.name.equals(invitations.remove(arg)) && inviter.connection != null) {
					inviter.connection.send("dud", player.name);
				}
				break;
			}
			case "dus":
				duelScore(arg);
				break;
			case "his": {
				Player p = players.get(arg);
				send("his", p == null ? "" : String.join(".", p.history));
				break;
			}
			case "qui":
				close();
				break;
			}
		}

		private void score(String moves) {
			int score;
			try {
				score = replay(board, moves);
			} catch (RuntimeException e) {
				send("scr", "");
				return;
			}
			String scorer = scoringDevices.get(deviceId);
			if (scorer != null && !scorer.equals(player.name)) {
				send("msc_msg", Constants.MSG_DUPLICATE_SCORE_SAME_PHONE);
				return;
			}
			scoringDevices.put(deviceId, player.name);
			boolean better = score > player.todayScore;
			if (better) {
				player.todayScore = score;
				player.todayMoves = moves;
				player.bestScore = Math.max(player.bestScore, score);
			}
			send("scr", player.todayScore + "." + sorted(p -> p.todayScore).get(0).todayScore);
			if (better) {
				for (Player p : online()) {
					if (p != player) {
						p.connection.send("bsc", player.dailyRecord());
					}
				}
			}
		}

		private void invite(String name, int minutes) {
			Player invitee = players.get(name);
			if (invitee == null || invitee == player) {
				return;
			}
			if (invitee.connection == null) {
				send("duu", name);
			} else if (invitee.duel != null) {
				send("duo", name);
			} else if (player.name.equals(invitations.get(name))) {
				invitations.remove(name);
				startDuel(invitee, player, minutes);
			} else {
				invitations.put(player.name, name);
				invitee.connection.send("dul", player.name + " " + minutes);
			}
		}

		private void duelScore(String moves) {
			Duel duel = player.duel;
			if (duel == null) {
				return;
			}
			int i = duel.players[0] == player ? 0 : 1;
			try {
				duel.scores[i] = replay(duel.board, moves);
				duel.moves[i] = moves;
			} catch (RuntimeException e) {
				duel.scores[i] = 0;
			}
			send("dus", String.valueOf(duel.scores[i]));
			if (duel.scores[1 - i] != null) {
				duel.timeUp.cancel();
				endDuel(duel);
			}
		}
	}

	private void startDuel(Player inviter, Player invitee, int minutes) {
		final Duel duel = new Duel();
		duel.number = ++duelCount;
		duel.board = randomBoard();
		duel.players[0] = inviter;
		duel.players[1] = invitee;
		inviter.duel = duel;
		invitee.duel = duel;
		for (int i = 0; i < 2; i++) {
			Player opponent = duel.players[1 - i];
			duel.players[i].connection.send("dul", opponent.name + " " + opponent.duelScore + " " + minutes + " " + duel.board);
		}
		duel.timeUp = new TimerTask() {
			@Override
			public void run() {
				synchronized (GameServer.this) {
					endDuel(duel);
				}
			}
		};
		duelTimer.schedule(duel.timeUp, minutes * 60 * 1000L);
		sendToOnline("who", who());
	}

	/** A missing game scores 0; the winner takes points from the loser; equal scores draw. */
	private void endDuel(Duel duel) {
		if (duel.players[0].duel != duel) {
			return;
		}
		int[] scores = new int[2];
		for (int i = 0; i < 2; i++) {
			scores[i] = duel.scores[i] == null ? 0 : duel.scores[i];
			duel.players[i].duel = null;
		}
		addHistory(duel.players[0], duel.players[1], duel.scores[0] == null ? "" : String.valueOf(duel.scores[0]),
				duel.scores[1] == null ? "" : String.valueOf(duel.scores[1]), LocalDate.now(ZoneOffset.UTC).format(DAY));
		if (scores[0] == scores[1]) {
			for (int i = 0; i < 2; i++) {
				send(duel.players[i], "due", (duel.players[1 - i].name + " " + duel.moves[1 - i]).trim());
			}
		} else {
			int w = scores[0] > scores[1] ? 0 : 1;
			Player winner = duel.players[w];
			Player loser = duel.players[1 - w];
			winner.duelScore += DUEL_POINTS;
			winner.won++;
			loser.duelScore -= DUEL_POINTS;
			loser.lost++;
			String result = winner.name + " " + scores[w] + " " + winner.won + " " + winner.duelScore + " " + winner.lost + " "
					+ loser.name + " " + scores[1 - w] + " " + loser.won + " " + loser.duelScore + " " + loser.lost;
			for (int i = 0; i < 2; i++) {
				send(duel.players[i], "due", (result + " " + duel.moves[1 - i]).trim());
			}
		}
		for (Player p : duel.players) {
			sendToOnline("dbu", p.duelRecord());
		}
		sendToOnline("who", who());
	}

	/** A history row of each: opponent, own game score, opponent's game score (empty if not sent), date. */
	private static void addHistory(Player a, Player b, String scoreA, String scoreB, String day) {
		a.history.add(0, b.name + " " + scoreA + " " + scoreB + " " + day);
		b.history.add(0, a.name + " " + scoreB + " " + scoreA + " " + day);
	}

	private static void send(Player p, String tag, String text) {
		if (p.connection != null) {
			p.connection.send(tag, text);
		}
	}
}
