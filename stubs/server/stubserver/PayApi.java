/*
 * Stand-in backend for the app (test source; not the real service): cards and payments. Cards are
 * kept per member (/CardInfo), the pay password is set, checked and changed (/MasapayOpera), orders
 * are created (/MasapayOrder). No money moves: every charge, card or PayPal, answers not paid (a test
 * alone may let card charges pass with Store.cardChargesPass).
 */
package stubserver;

import org.json.JSONArray;

final class PayApi {

	private PayApi() {
	}

	static void register(StubServer s) {
		s.on("GET", "CardInfo", PayApi::cards);
		s.on("POST", "CardInfo", PayApi::addCard);
		s.on("DELETE", "CardInfo", PayApi::deleteCard);
		s.on("POST", "MasapayOpera", PayApi::verifyCard);
		s.on("GET", "MasapayOpera", PayApi::passwordOrCharge);
		s.on("PUT", "MasapayOpera", PayApi::changePassword);
		s.on("POST", "MasapayOrder", PayApi::createOrder);
		s.on("POST", "PayPal", PayApi::payPal);
	}

	/** GET /CardInfo/ZK: List of the cards (number masked, no security code), IsSetPayPass "0"/"1". */
	static boolean cards(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		JSONArray list = new JSONArray();
		for (Store.Card c : r.store.cards)
			if (c.owner.equalsIgnoreCase(me.name))
				list.put(J.o("Id", c.id, "cardNumber", mask(c.cardNumber), "cardExpirationMonth", c.month,
						"cardExpirationYear", c.year, "securityCode", "", "telephone", c.telephone, "orgCode", c.orgCode,
						"creditholderName", c.holder));
		return r.ok("List", list, "IsSetPayPass", me.payPasswordMd5 == null ? "0" : "1");
	}

	static String mask(String number) {
		int keep = Math.min(4, number.length());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length() - keep; i++)
			sb.append('*');
		return sb.append(number.substring(number.length() - keep)).toString();
	}

	/** POST /CardInfo/ZK {cardNumber, cardExpirationMonth, cardExpirationYear, securityCode, telephone, orgCode, creditholderName}. */
	static boolean addCard(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		String number = r.s("cardNumber").replaceAll("[\\s-]", "");
		String month = r.s("cardExpirationMonth").trim(), year = r.s("cardExpirationYear").trim();
		String cvv = r.s("securityCode").trim(), org = r.s("orgCode").trim(), holder = r.s("creditholderName").trim();
		if (!valid(number, month, year, cvv, org, holder))
			return r.code(StubServer.CARD_NOT_ADDED);
		Store.Card card = null;
		for (Store.Card c : r.store.cards)
			if (c.owner.equalsIgnoreCase(me.name) && c.cardNumber.equals(number))
				card = c;
		if (card == null)
			card = r.store.addCard(me.name, number, month, year, cvv, r.s("telephone").trim(), org, holder);
		else {
			card.month = month;
			card.year = year;
			card.securityCode = cvv;
			card.telephone = r.s("telephone").trim();
			card.orgCode = org;
			card.holder = holder;
		}
		return r.ok("Id", card.id, "IsSetPayPass", me.payPasswordMd5 == null ? "0" : "1");
	}

	static boolean valid(String number, String month, String year, String cvv, String org, String holder) {
		if (!number.matches("[0-9]{12,19}") || !cvv.matches("[0-9]{3,4}") || holder.length() == 0)
			return false;
		if (!org.equalsIgnoreCase("VISA") && !org.equalsIgnoreCase("Master") && !org.equalsIgnoreCase("JCB"))
			return false;
		try {
			int m = Integer.parseInt(month);
			int y = Integer.parseInt(year);
			return m >= 1 && m <= 12 && y >= 0 && year.length() <= 4;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** DELETE /CardInfo/ZK/id. */
	static boolean deleteCard(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.Card c = card(r.store, me, r.arg(1));
		if (c == null)
			return r.code(StubServer.NOT_FOUND);
		r.store.cards.remove(c);
		return r.ok();
	}

	static Store.Card card(Store st, Store.User me, String id) {
		for (Store.Card c : st.cards)
			if (c.id.equals(id) && c.owner.equalsIgnoreCase(me.name))
				return c;
		return null;
	}

	/**
	 * POST /MasapayOpera/ZK/cardId {the seven card keys}: a forgotten pay password. When the card's
	 * details match, the next set-password call is let through.
	 */
	static boolean verifyCard(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.Card c = card(r.store, me, r.arg(1));
		if (c == null)
			return r.code(StubServer.NOT_FOUND);
		String number = r.s("cardNumber").replaceAll("[\\s-]", "");
		boolean same = c.cardNumber.equals(number) && c.securityCode.equals(r.s("securityCode").trim())
				&& c.holder.equalsIgnoreCase(r.s("creditholderName").trim())
				&& Integer.parseInt("0" + c.month) == r.n("cardExpirationMonth", -1)
				&& Integer.parseInt("0" + c.year) == r.n("cardExpirationYear", -1);
		if (!same)
			return r.code(StubServer.INVALID);
		me.payResetAllowed = true;
		return r.ok();
	}

	/**
	 * GET /MasapayOpera/ZK/md5: sets the pay password (first time, or after a card check).
	 * GET /MasapayOpera/ZK/order/card/md5: pays an order with a card; a right password still gets
	 * "not paid" (31), since no card service stands behind this server; 32 for a wrong one.
	 */
	static boolean passwordOrCharge(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		if (r.argc() == 2) {
			String md5 = r.arg(1);
			if (!md5.matches("[0-9a-fA-F]{32}"))
				return r.code(StubServer.INVALID);
			if (me.payPasswordMd5 != null && !me.payResetAllowed)
				return r.code(StubServer.OP_FAILED);
			me.payPasswordMd5 = md5;
			me.payResetAllowed = false;
			return r.ok();
		}
		if (r.argc() != 4)
			return false;
		Store.Order order = null;
		for (Store.Order o : r.store.orders)
			if (o.id.equals(r.arg(1)) && o.owner.equalsIgnoreCase(me.name))
				order = o;
		Store.Card c = card(r.store, me, r.arg(2));
		if (order == null || c == null)
			return r.code(StubServer.NOT_FOUND);
		if (me.payPasswordMd5 == null)
			return r.code(StubServer.PAY_PASSWORD_UNSET);
		if (!me.payPasswordMd5.equalsIgnoreCase(r.arg(3)))
			return r.code(StubServer.PAY_PASSWORD_WRONG);
		order.cardId = c.id;
		if (r.store.cardChargesPass) {
			order.state = "paid";
			me.gold += (int) Double.parseDouble(order.gold);
			return r.ok();
		}
		order.state = "declined";
		return r.code(StubServer.DECLINED);
	}

	/** PUT /MasapayOpera/ZK/oldMd5/newMd5. */
	static boolean changePassword(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		if (r.argc() != 3 || !r.arg(2).matches("[0-9a-fA-F]{32}"))
			return r.code(StubServer.INVALID);
		if (me.payPasswordMd5 == null)
			return r.code(StubServer.PAY_PASSWORD_UNSET);
		if (!me.payPasswordMd5.equalsIgnoreCase(r.arg(1)))
			return r.code(StubServer.PAY_PASSWORD_WRONG);
		me.payPasswordMd5 = r.arg(2);
		return r.ok();
	}

	/** POST /MasapayOrder/ZK {PayType, Money, Gold}: an order to pay, Id. */
	static boolean createOrder(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.Order o = order(r, me);
		if (o == null)
			return r.code(StubServer.INVALID);
		return r.ok("Id", o.id);
	}

	/** POST /PayPal/ZK {Confirmation, Money, Gold}: recorded, not paid. */
	static boolean payPal(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.Order o = order(r, me);
		if (o == null)
			return r.code(StubServer.INVALID);
		o.payType = "paypal";
		o.state = "not paid";
		return r.code(StubServer.NOT_PAID);
	}

	private static Store.Order order(Req r, Store.User me) {
		double money, gold;
		try {
			money = Double.parseDouble(r.s("Money").trim());
			gold = Double.parseDouble(r.s("Gold").trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (money <= 0 || gold <= 0)
			return null;
		Store.Order o = new Store.Order();
		o.id = r.store.nextId();
		o.owner = me.name;
		o.payType = r.s("PayType");
		o.money = r.s("Money").trim();
		o.gold = r.s("Gold").trim();
		r.store.orders.add(o);
		return o;
	}
}
