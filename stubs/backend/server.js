// Stand-in for the app's backend server, written for local runs and tests only (the real server
// cannot be had). It is built from what the app's code calls and reads, over the seed data in
// seed.json, with all state in memory.
//
// One HTTP server on 127.0.0.1, port $PORT (default 8077), serves:
// - every endpoint of src/main/java/solrifen/Rest/RestApi.java (query parameters in, or form fields
//   for the POSTs that carry secrets; JSON out in the shapes of solrifen.Rest.Models);
// - the two Binance endpoints of BinanceApiService: /api/v1/ticker/allPrices and the signed
//   /api/v3/account;
// - /img/<name>.png: a tiny solid PNG generated from the name, so image URLs stay on this machine;
// - socket.io: every 2 s, for each exchange and quote pair, event "<EXCHANGE>_<PAIR>" (e.g.
//   "BINANCE_USDT") whose payload is the JSON text of rows [position, close, priceChangePercent,
//   volumeBase] (all strings); position is the row's index in /market/getLatest for that list.
//   A socket that names its user (header X-User-Id, or query/auth "userId") also gets
//   "FAVORITES_<PAIR>" with the rows of /market/getFavorites.
//
// Identity: every request carries header X-User-Id with the _id that /user/register returned.
// /user/register with a missing or unknown id creates a user with a fresh random _id. Other
// endpoints create the state of an unknown id lazily; without the header they answer for a
// throwaway new user. Dates are ISO-8601 UTC strings ("2024-05-01T12:00:00.000Z").
// Nothing is ever paid: VIP stays "free", crypto invoices stay "waiting", CPF is refused.
'use strict';
const http = require('http');
const crypto = require('crypto');
const zlib = require('zlib');
const fs = require('fs');
const path = require('path');
const { Server } = require('socket.io');

const PORT = parseInt(process.env.PORT || '8077', 10);
const HOST = '127.0.0.1';
const BASE = `http://${HOST}:${PORT}`;
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const START = Date.now();
const MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;
const EXCHANGES = Object.keys(seed.markets); // binance, bybit, kucoin, coinex (lower case)
const PAIRS = ['USDT', 'BTC', 'ETH'];
const PAGE = 10;

// ---------- helpers ----------
const newId = () => crypto.randomBytes(12).toString('hex');
const iso = t => new Date(t).toISOString();
const img = name => `${BASE}/img/${encodeURIComponent(name)}.png`;
const round = (x, d) => { const m = 10 ** d; return Math.round(x * m) / m; };
const csv = s => (s || '').split(',').map(x => x.trim()).filter(Boolean);
const safeDecode = s => { try { return decodeURIComponent(s); } catch (e) { return s; } };
const lc = s => (s || '').trim().toLowerCase();
const paged = (arr, page) => { const p = Math.max(1, parseInt(page, 10) || 1); return arr.slice((p - 1) * PAGE, p * PAGE); };
const echo = (status, data, tag) => ({ status, data, tag: tag === undefined ? null : tag });
class Reply { constructor(code, body) { this.code = code; this.body = body; } }
function ago(t) {
  const s = Math.max(0, Math.floor((Date.now() - t) / 1000));
  const unit = (n, w) => `${n} ${w}${n === 1 ? '' : 's'} ago`;
  if (s < 60) return 'just now';
  if (s < 3600) return unit(Math.floor(s / 60), 'minute');
  if (s < 86400) return unit(Math.floor(s / 3600), 'hour');
  return unit(Math.floor(s / 86400), 'day');
}

// ---------- users ----------
const users = new Map();
function makeUser(id) {
  return {
    _id: id || newId(), tokenAccess: newId(), date: Date.now(),
    vipState: 'free', vipExpiration: null, trialExpiration: null, // trial taken = expiration set
    referrer: null, referredAt: null,
    favChannels: [], ratings: {}, favCoins: [], apis: [], transactions: [], orders: [], invoices: [],
  };
}
function userOf(req) {
  const id = String(req.headers['x-user-id'] || '').trim();
  if (!id || id === 'null') return makeUser();
  if (!users.has(id)) users.set(id, makeUser(id));
  return users.get(id);
}
const trialActive = u => !!u.trialExpiration && Date.parse(u.trialExpiration) > Date.now();
const trialState = u => (!u.trialExpiration ? 'disable' : trialActive(u) ? 'active' : 'use');
const hasAccess = u => (u.vipState === 'vip' && !!u.vipExpiration && Date.parse(u.vipExpiration) > Date.now()) || trialActive(u);
const userJson = u => ({
  _id: u._id, tokenAccess: u.tokenAccess, tgUserId: null, userName: null, firstname: null, lastname: null,
  phone: null, phoneCode: null, country: null, state: 'active',
  vipState: u.vipState, vipExpiration: u.vipExpiration, trialState: trialState(u), trialExpiration: u.trialExpiration,
});

// ---------- market ----------
// One USD price per coin moves on a timer; every exchange/pair row is derived from it.
const coins = {};
for (const [sym, c] of Object.entries(seed.coins)) {
  const open = c.usd / (1 + c.change / 100);
  coins[sym] = { usd: c.usd, seedUsd: c.usd, openUsd: open, highUsd: Math.max(c.usd, open) * 1.004, lowUsd: Math.min(c.usd, open) * 0.996, vol: c.vol };
}
const ONE = { usd: 1, openUsd: 1 };
const usdPrice = (sym, ex) => (sym === 'USDT' || sym === 'BUSD' ? 1 : coins[sym] ? coins[sym].usd * (seed.exchangeFactor[ex] || 1) : 0);

function row(ex, pair, i, u) {
  const sym = seed.markets[ex][pair][i], c = coins[sym], f = seed.exchangeFactor[ex];
  const q = pair === 'USDT' ? ONE : coins[pair];
  const d = pair !== 'USDT' ? 8 : c.usd >= 1000 ? 2 : c.usd >= 10 ? 3 : c.usd >= 1 ? 4 : 5;
  const close = round(c.usd * f / q.usd, d), open = round(c.openUsd * f / q.openUsd, d);
  const volume = round(c.vol * seed.volumeShare[ex] * (pair === 'USDT' ? 1 : pair === 'BTC' ? 0.15 : 0.05), 2);
  return {
    _id: `${ex}_${pair.toLowerCase()}_${String(i).padStart(2, '0')}`, exchange: ex, name: sym, base: pair,
    symbol: sym + pair, position: i, close, open,
    high: Math.max(close, open, round(c.highUsd * f / q.usd, d)), low: Math.min(close, open, round(c.lowUsd * f / q.usd, d)),
    volume, volumeBase: round(volume * close, 2), basePrice: round(c.usd * f, 8),
    priceChange: round(close - open, d), priceChangePercent: round((close - open) / open * 100, 2), priceStateColor: 'normal',
    minAmount: pair === 'USDT' ? 5 : pair === 'BTC' ? 0.0001 : 0.001,
    tradingDecimal: c.usd >= 1000 ? 5 : c.usd >= 10 ? 3 : 1, pricingDecimal: d,
    isFav: !!u && u.favCoins.includes(`${ex}:${pair}:${sym}`),
  };
}
const rowsFor = (ex, pair, u) => (seed.markets[ex] && seed.markets[ex][pair] ? seed.markets[ex][pair].map((_, i) => row(ex, pair, i, u)) : null);
function findRow(ex, symbol) { // "BTCUSDT" on "binance" -> {ex, pair, i}
  const s = (symbol || '').trim().toUpperCase();
  if (!seed.markets[ex]) return null;
  for (const pair of PAIRS) {
    const i = seed.markets[ex][pair].findIndex(n => n + pair === s);
    if (i >= 0) return { ex, pair, i };
  }
  return null;
}
function favRows(u, pair) { // the user's favourites quoted in `pair`; position = index in this list
  return u.favCoins.map(k => k.split(':')).filter(([, p]) => p === pair)
    .map(([ex, p, sym]) => row(ex, p, seed.markets[ex][p].indexOf(sym), u))
    .map((r, i) => Object.assign(r, { position: i }));
}
function movePrices() {
  for (const c of Object.values(coins)) {
    if (c.usd === 1 && c.vol === 0) continue; // USDT
    c.usd = Math.min(c.seedUsd * 1.03, Math.max(c.seedUsd * 0.97, c.usd * (1 + (Math.random() - 0.5) * 0.002)));
    c.highUsd = Math.max(c.highUsd, c.usd); c.lowUsd = Math.min(c.lowUsd, c.usd);
    c.vol *= 1 + Math.random() * 0.0002;
  }
  for (const s of signals) if (s.state === 'active') s.maxProfit = Math.max(s.maxProfit, profitAt(s, currentPrice(s)));
}

// ---------- signals ----------
const signals = seed.signals.map(s => {
  const i = seed.markets[s.exchange][s.base].indexOf(s.name);
  const ref = row(s.exchange, s.base, i).close, d = s.base === 'USDT' ? 6 : 8;
  const at = pct => round(ref * (1 + pct / 100), d);
  const closed = s.closedMinutesAgo != null;
  return {
    _id: s._id, ex: s.exchange, pair: s.base, i, name: s.name, type: s.type, leverage: s.type === 'spot' ? 1 : s.leverage,
    buys: s.buys.map(at), targets: s.targets.map(at), stopLoss: at(s.stopLoss),
    date: START - s.ageMinutes * MIN, dateUpdate: START - (closed ? s.closedMinutesAgo : s.ageMinutes) * MIN,
    state: closed ? 'closed' : 'active', targetReachedNumber: s.targetReached || 0, stopLossReached: !!s.stopLossReached,
    buyAchieved: !!s.buyAchieved, capital: s.capital, maxProfit: 0,
  };
});
const entryOf = s => s.buys.reduce((a, b) => a + b, 0) / s.buys.length;
const currentPrice = s => row(s.ex, s.pair, s.i).close;
const profitAt = (s, price) => round((price - entryOf(s)) / entryOf(s) * 100 * (s.type === 'short' ? -1 : 1) * s.leverage, 2);
function profitTarget(s) {
  if (s.stopLossReached) return profitAt(s, s.stopLoss);
  return s.targetReachedNumber > 0 ? profitAt(s, s.targets[s.targetReachedNumber - 1]) : 0;
}
function stateInfo(s) {
  const n = s.targetReachedNumber;
  if (s.state !== 'active') return s.stopLossReached ? 'Stop loss reached' : n >= s.targets.length ? 'All targets reached' : `Closed after target ${n}`;
  if (n > 0) return `Target ${n} reached`;
  return s.buyAchieved ? 'Bought, waiting for targets' : 'Waiting for the buy zone';
}
// mask: 'full' hides what SignalAdapter/SignalSingleActivity mask ("n/a"/"****") and the coin;
// 'levels' hides only what SignalResultAdapter masks (buys, targets, stop loss, type details).
function signalJson(s, u, mask) {
  const coin = row(s.ex, s.pair, s.i, u), access = hasAccess(u);
  const realTime = s.state === 'active' ? profitAt(s, coin.close) : profitTarget(s);
  const o = {
    _id: s._id, coinId: coin._id, buys: s.buys, ago: ago(s.date), logo: img(s.name.toLowerCase()), price: coin.close,
    profitRealTime: realTime, profitMax: Math.max(0, s.maxProfit, realTime, profitTarget(s)), date: iso(s.date),
    base: s.pair, dateUpdate: iso(s.dateUpdate), name: s.name, exchange: s.ex, targets: s.targets,
    targetReachedNumber: s.targetReachedNumber, stopLoss: s.stopLoss, stopLossReached: s.stopLossReached,
    signalType: s.type, leverage: s.leverage, state: s.state, capital: s.capital, stateInfo: stateInfo(s),
    profitTarget: profitTarget(s), buyAchieved: s.buyAchieved, coin, userAccess: access,
  };
  if (!access) {
    Object.assign(o, { buys: s.buys.map(() => 0), targets: s.targets.map(() => 0), stopLoss: 0, leverage: 0 });
    if (mask === 'full') Object.assign(o, { name: '****', base: '****', coinId: null, coin: null, logo: img('locked'), profitRealTime: 0 });
  }
  return o;
}

// ---------- clubs ----------
const channels = seed.channels.map(c => ({ ...c, date: START - c.ageDays * DAY, rateSum: c.rate * c.reviewCount }));
const posts = seed.posts.map((p, k) => ({ ...p, _id: `p${k + 1}`, date: START - p.minutesAgo * MIN }))
  .sort((a, b) => b.date - a.date);
const channelById = id => channels.find(c => c._id === id);
function channelJson(c, u) {
  const own = posts.filter(p => p.channel === c._id);
  return {
    _id: c._id, title: c.title, description: c.description, logo: img(c.logo), isSponsor: c.isSponsor, isHot: c.isHot,
    type: 'channel', state: 'active', date: iso(c.date), messageUpdateAt: own.length ? iso(own[0].date) : null,
    tgId: c.tgId, username: c.username, link: `https://t.me/${c.username}`, visitCount: c.visitCount,
    usersCount: c.usersCount, messagesCount: own.length, isPrivate: false,
    rate: c.reviewCount ? round(c.rateSum / c.reviewCount, 2) : 0, reviewCount: c.reviewCount,
    isFav: u.favChannels.includes(c._id), messages: [], signals: [], categories: c.categories,
  };
}
function postJson(p) {
  const c = channelById(p.channel);
  return {
    _id: p._id, fromId: c.tgId, fromUsername: c.username, fromTitle: c.title, fromType: 'channel',
    channelLogo: img(c.logo), date: iso(p.date), forwardDate: null, message: p.message, forwardSignature: null,
    msgLink: `https://t.me/${c.username}/${p.msgId}`, forwardMessageId: null, ago: ago(p.date),
    photo: p.photo ? img(p.photo) : null,
  };
}
function postsAbout(symbol) { // posts naming the coin as a word ("BTC", "$BTC", "#BTC"); "BTCUSDT" means BTC
  let s = (symbol || '').toUpperCase().replace(/[^A-Z0-9]/g, '');
  if (!coins[s]) { const p = PAIRS.find(q => s.endsWith(q) && coins[s.slice(0, -q.length)]); if (p) s = s.slice(0, -p.length); }
  if (!s) return [];
  const re = new RegExp(`(^|[^A-Za-z0-9])${s}([^A-Za-z0-9]|$)`);
  return posts.filter(p => re.test(p.message));
}

// ---------- portfolio ----------
// A connected API key stands for a fixed account: balances derive from a hash of the key, so
// /portfolio/* and the Binance /api/v3/account agree for the same key.
function holdings(api) {
  const h = crypto.createHash('sha256').update(`${api.exchange}:${api.apiKey}`).digest(), r = k => h[k] / 255;
  const list = seed.markets[api.exchange].USDT, spot = { USDT: { free: round(500 + r(0) * 4500, 2), locked: 0 } };
  for (let k = 0; k < 3; k++) {
    const sym = list[h[1 + k] % list.length];
    if (spot[sym]) continue;
    const amount = round((200 + r(4 + k) * 2800) / coins[sym].seedUsd, 6), locked = k === 0 ? round(amount * 0.1, 6) : 0;
    spot[sym] = { free: round(amount - locked, 6), locked };
  }
  return { spot, futures: round(1000 + r(8) * 9000, 2) };
}
const openOrders = (u, ex) => u.orders.filter(o => o.exchange === ex && (o.state === 'pending' || o.state === 'active'));
const lockedFutures = (u, ex) => openOrders(u, ex).reduce((a, o) => a + parseFloat(o.amountInUSDT), 0);
const toUsd = pair => usdPrice(pair, 'binance');
function coinRow(u, ex, sym, amount) {
  const price = usdPrice(sym, ex), btc = coins.BTC.usd;
  const txs = u ? u.transactions.filter(t => t.exchange === ex && t.coinName === sym) : [];
  const qty = txs.reduce((a, t) => a + t.amount, 0);
  const avg = qty ? txs.reduce((a, t) => a + t.buyPrice * toUsd(t.pair) * t.amount, 0) / qty : 0;
  const profit = avg ? (price - avg) * amount : 0;
  return {
    symbol: sym, name: sym, priceInUSDT: round(price, 6), balanceInCoin: round(amount, 8), balanceInUSDT: round(amount * price, 2),
    balanceInBTC: round(amount * price / btc, 8), profitInBTC: round(profit / btc, 8), profitInUSDT: round(profit, 2),
    profitPercent: avg ? round((price - avg) / avg * 100, 2) : 0, logo: img(sym.toLowerCase()),
  };
}
function balance(usdt, usdtFree) {
  const btc = coins.BTC.usd;
  return { balanceInUSDT: round(usdt, 2), balanceInBTC: round(usdt / btc, 8), balanceInUSDTFree: round(usdtFree, 2), balanceInBTCFree: round(usdtFree / btc, 8) };
}
function portfolioData(u, ex, spot, futures, futuresFree, available) {
  const spotRows = Object.entries(spot).map(([sym, b]) => coinRow(u, ex, sym, b.free + b.locked)).sort((a, b) => b.balanceInUSDT - a.balanceInUSDT);
  const spotTotal = spotRows.reduce((a, r) => a + r.balanceInUSDT, 0);
  const spotFree = Object.entries(spot).reduce((a, [sym, b]) => a + b.free * usdPrice(sym, ex), 0);
  return {
    exchange: ex, availableExchanges: available,
    spotPortfolio: spotRows, spotBalance: balance(spotTotal, spotFree),
    futuresPortfolio: [coinRow(null, ex, 'USDT', futures)], futureBalance: balance(futures, futuresFree),
    totalBalance: balance(spotTotal + futures, spotFree + futuresFree), spotInfo: null, futureInfo: null,
  };
}
const connectedExchanges = u => [...new Set(u.apis.map(a => a.exchange))];
const NO_EXCHANGE = 'No exchange connected. Connect an exchange API first.';

// ---------- routes ----------
const routes = {};
const on = (p, fn) => { routes[p] = fn; };

on('/user/register', (q, _u, req) => {
  const id = String(req.headers['x-user-id'] || '').trim();
  let u = users.get(id);
  if (!u) { u = makeUser(); users.set(u._id, u); }
  return userJson(u);
});
on('/preferences', () => ({ isDemo: false }));
// Update: {versionCode, versionName, forceUpdate, link}.
on('/update/check', () => ({ versionCode: 1, versionName: '1.0.0', forceUpdate: false, link: '' }));
on('/telegramAutoJoin/ads', q => {
  const last = parseInt(q('lastSeenId'), 10) || 0;
  return seed.ads.filter(a => a.lastSeenId > last).map(a => ({ ...a, state: 'active', date: iso(START) }));
});

// clubs. ChannelNotice: {_id, title, type, link}; ChannelSlide: {_id, title, image, type, link}
// (type "url" | "telegram" | other = no action).
on('/channels', (q, u) => ({
  hotChannels: channels.filter(c => c.isHot).map(c => channelJson(c, u)),
  latestChannels: [...channels].sort((a, b) => b.date - a.date).slice(0, 5).map(c => channelJson(c, u)),
  notices: seed.notices,
  slides: seed.slides.map(s => ({ ...s, image: img(s.image) })),
  categories: ['Favorites', ...seed.categories].map((name, k) => ({ _id: `cat${k}`, name })),
}));
on('/channels/getChannels', (q, u) => {
  const cats = csv(q('categories')).map(lc);
  let list;
  if (cats.includes('favorites')) list = u.favChannels.map(channelById).filter(Boolean);
  else {
    list = channels.filter(c => !cats.length || c.categories.some(k => cats.includes(lc(k))));
    list = [...list].sort((a, b) => (b.isSponsor - a.isSponsor) || (b.usersCount - a.usersCount));
  }
  return paged(list, q('page')).map(c => channelJson(c, u));
});
on('/channels/addToFavorites', (q, u) => {
  const c = channelById(q('_id'));
  if (!c) return new Reply(404, { status: 0, tag: 'Channel not found' });
  const k = u.favChannels.indexOf(c._id);
  if (k >= 0) u.favChannels.splice(k, 1); else u.favChannels.push(c._id);
  return u.favChannels.map(channelById).filter(Boolean).map(x => channelJson(x, u));
});
on('/channels/addVisit', (q, u) => {
  const c = channelById(q('channelId'));
  if (!c) return new Reply(404, { status: 0, tag: 'Channel not found' });
  c.visitCount += 1;
  return channelJson(c, u);
});
on('/channels/rate', (q, u) => { // one rating per user and channel; a new rating replaces the old
  const c = channelById(q('channelId')), r = parseFloat(q('rate'));
  if (!c) return new Reply(404, { status: 0, tag: 'Channel not found' });
  if (!(r > 0 && r <= 5)) return new Reply(400, { status: 0, tag: 'Rate must be between 0 and 5' });
  const prev = u.ratings[c._id];
  if (prev == null) { c.rateSum += r; c.reviewCount += 1; } else c.rateSum += r - prev;
  u.ratings[c._id] = r;
  return channelJson(c, u);
});
on('/channels/lastPosts', q => paged(posts, q('page')).map(postJson));
on('/channels/socialActivity', q => paged(postsAbout(q('symbol')), q('page')).map(postJson));
on('/channels/socialActivityCount', q => echo(1, String(postsAbout(q('symbol')).length), (q('symbol') || '').toUpperCase()));

// signals
on('/signal/getLatest', (q, u) => {
  const exs = csv(q('exchanges')).map(lc), bases = csv(q('bases')).map(s => s.toUpperCase()), types = csv(q('signalTypes')).map(lc);
  const list = signals.filter(s => (!exs.length || exs.includes(s.ex)) && (!bases.length || bases.includes(s.pair)) && (!types.length || types.includes(s.type)))
    .sort((a, b) => b.date - a.date);
  return paged(list, q('page')).map(s => signalJson(s, u, 'full'));
});
on('/signal/results', (q, u) => {
  const done = signals.filter(s => s.state !== 'active').sort((a, b) => b.dateUpdate - a.dateUpdate);
  const net = ms => Math.round(done.filter(s => !ms || Date.now() - s.dateUpdate <= ms).reduce((a, s) => a + profitTarget(s), 0));
  return {
    totalResults: { netProfit1d: net(DAY), netProfit1w: net(7 * DAY), netProfit1M: net(30 * DAY), netProfitTotal: net(0) },
    signals: paged(done, q('page')).map(s => signalJson(s, u, 'levels')),
  };
});
on('/signal/single', (q, u) => {
  const s = signals.find(x => x._id === q('signalId'));
  return s ? signalJson(s, u, 'full') : new Reply(404, { status: 0, tag: 'Signal not found' });
});

// market ("favorites" as an exchange means the user's favourites)
on('/market/getLatest', (q, u) => {
  const ex = lc(q('exchange')), pair = (q('base') || 'USDT').trim().toUpperCase();
  const data = ex === 'favorites' ? (PAIRS.includes(pair) ? favRows(u, pair) : null) : rowsFor(ex, pair, u);
  return data ? { status: 1, data } : { status: 0, data: [] };
});
on('/market/getFavorites', (q, u) => ({ status: 1, data: favRows(u, (q('pair') || 'USDT').trim().toUpperCase()) }));
on('/market/search', (q, u) => {
  const ex = lc(q('exchange')), s = (q('symbol') || '').trim().toUpperCase();
  const pool = ex === 'favorites' ? PAIRS.flatMap(p => favRows(u, p)) : seed.markets[ex] ? PAIRS.flatMap(p => rowsFor(ex, p, u)) : [];
  return { status: 1, data: s ? pool.filter(r => r.name.includes(s) || r.symbol.includes(s)) : [] };
});
on('/market/addToFavorites', (q, u) => {
  const f = findRow(lc(q('exchange')), q('symbol'));
  if (!f) return echo(0, '0', 'Coin not found');
  const key = `${f.ex}:${f.pair}:${seed.markets[f.ex][f.pair][f.i]}`, k = u.favCoins.indexOf(key);
  if (k >= 0) { u.favCoins.splice(k, 1); return echo(1, '0', 'Removed from favorites'); }
  u.favCoins.push(key);
  return echo(1, '1', 'Added to favorites');
});

// portfolio
on('/portfolio/addApi', (q, u) => {
  const ex = lc(q('exchange')), key = q('apiKey').trim(), secret = q('apiSecret').trim();
  if (!EXCHANGES.includes(ex)) return echo(0, 'Exchange is not supported!');
  if (!key || !secret) return echo(0, 'Api key and secret are required!');
  if (ex === 'kucoin' && !(q('apiPassword') && q('futureApiKey') && q('futureApiSecret') && q('futureApiPassword')))
    return echo(0, 'KuCoin needs the spot and futures key, secret and password!');
  if (u.apis.some(a => a.exchange === ex)) return echo(0, 'This exchange is already connected. Remove it first.');
  u.apis.push({
    _id: newId(), userId: u._id, exchange: ex, apiKey: key, apiSecret: secret, apiPassword: q('apiPassword'),
    futureApiKey: q('futureApiKey'), futureApiSecret: q('futureApiSecret'), futureApiPassword: q('futureApiPassword'), date: iso(Date.now()),
  });
  return echo(1, 'Exchange connected successfully!');
});
on('/portfolio/getApis', (q, u) => u.apis.map(a => ({
  _id: a._id, userId: a.userId, exchange: a.exchange, apiKey: a.apiKey,
  apiSecret: a.apiSecret.slice(0, 4) + '*'.repeat(Math.max(4, a.apiSecret.length - 4)), date: a.date, info: '',
})));
on('/portfolio/removeApi', (q, u) => {
  const k = u.apis.findIndex(a => a._id === q('eid'));
  if (k < 0) return echo(0, 'Exchange api not found!');
  u.apis.splice(k, 1);
  return echo(1, 'Exchange removed!');
});
on('/portfolio/getPortfolio', (q, u) => {
  const available = connectedExchanges(u);
  if (!available.length) return { status: -1, tag: NO_EXCHANGE, data: null };
  const ex = available.includes(lc(q('exchange'))) ? lc(q('exchange')) : available[0];
  const h = holdings(u.apis.find(a => a.exchange === ex));
  return { status: 1, tag: null, data: portfolioData(u, ex, h.spot, h.futures, Math.max(0, h.futures - lockedFutures(u, ex)), available) };
});
on('/portfolio/demo', q => {
  const ex = EXCHANGES.includes(lc(q('exchange'))) ? lc(q('exchange')) : EXCHANGES[0];
  const spot = Object.fromEntries(Object.entries(seed.demo.spot).map(([s, a]) => [s, { free: a, locked: 0 }]));
  return { status: 1, tag: 'demo', data: portfolioData(null, ex, spot, seed.demo.futures, seed.demo.futures, EXCHANGES) };
});
on('/portfolio/getTransactions', (q, u) => {
  const ex = lc(q('exchange')), api = u.apis.find(a => a.exchange === ex);
  const spot = api ? holdings(api).spot : {};
  const names = [...new Set([...Object.keys(spot), ...u.transactions.filter(t => t.exchange === ex).map(t => t.coinName)])];
  const data = names.map(n => {
    const b = spot[n] || { free: 0, locked: 0 };
    return {
      exchange: ex, coinName: n, coinTotalBalance: round(b.free + b.locked, 8), coinTotalBalanceFree: b.free, coinTotalBalanceLock: b.locked,
      transactions: u.transactions.filter(t => t.exchange === ex && t.coinName === n),
    };
  });
  return api ? { status: 1, tag: null, data } : { status: -1, tag: NO_EXCHANGE, data };
});
on('/portfolio/addTransaction', (q, u) => {
  const ex = lc(q('exchange')), coin = q('coinName').trim().toUpperCase(), pair = q('pair').trim().toUpperCase();
  const buyPrice = parseFloat(q('buyPrice')), amount = parseFloat(q('amount'));
  if (!EXCHANGES.includes(ex)) return echo(0, 'Exchange is not supported!');
  if (!coin || !/^[A-Z0-9]+$/.test(coin)) return echo(0, 'Coin name is not valid!');
  if (!['USDT', 'BUSD', 'BTC', 'ETH'].includes(pair)) return echo(0, 'Pair is not valid!');
  if (!(buyPrice > 0) || !(amount > 0)) return echo(0, 'Buy price and amount must be greater than zero!');
  u.transactions.push({ id: newId(), exchange: ex, coinName: coin, symbol: coin + pair, pair, amount, buyPrice, portfolioType: q('portfolioType') || 'spot' });
  return echo(1, 'Transaction added!');
});
on('/portfolio/removeTransaction', (q, u) => {
  const k = u.transactions.findIndex(t => t.id === q('txid'));
  if (k < 0) return echo(0, 'Transaction not found!');
  u.transactions.splice(k, 1);
  return echo(1, 'Transaction removed!');
});

// orders: recorded only (this stand-in talks to no exchange), so they stay "pending" until closed;
// an open order holds its amountInUSDT out of the exchange's free futures balance.
on('/exchangeUserOrderV2/newOrder', (q, u) => {
  const ex = lc(q('exchange')), s = signals.find(x => x._id === q('signalId'));
  const api = u.apis.find(a => a.exchange === ex);
  const lev = parseInt(q('leverage'), 10), amountUsdt = parseFloat(q('amountInUSDT')), position = lc(q('position'));
  const tpType = lc(q('takeProfitType')) || 'auto', single = parseInt(q('takeProfitSingle'), 10) || 0;
  if (!api) return echo(0, 'This exchange is not connected!');
  if (!s) return echo(0, 'Signal not found!');
  if (s.type === 'spot' || s.state !== 'active' || s.stopLossReached || s.targetReachedNumber > 0) return echo(0, 'It is not possible to set an order for this signal!');
  if (position !== s.type) return echo(0, 'Position does not match the signal!');
  if (!(lev >= 1 && lev <= 125)) return echo(0, 'Leverage is not valid!');
  if (!(amountUsdt > 0)) return echo(0, 'Amount is not valid!');
  if (!(parseFloat(q('stoploss')) > 0)) return echo(0, 'Stop loss is not valid!');
  const free = holdings(api).futures - lockedFutures(u, ex);
  if (amountUsdt > free) return echo(0, `Your futures balance is insufficient. Available: $${round(free, 2)}`);
  let tps = [];
  try { tps = JSON.parse(q('takeProfits') || '[]'); } catch (e) { return echo(0, 'Take profits are not valid!'); }
  if (tpType === 'single') {
    if (!(single >= 1 && single <= s.targets.length)) return echo(0, 'Take profit target is not valid!');
  } else if (tpType === 'auto') {
    if (ex === 'coinex') return echo(0, 'This exchange supports only a single take profit!');
    if (!Array.isArray(tps) || !tps.length || tps.length > s.targets.length || tps.reduce((a, b) => a + Number(b), 0) !== 100)
      return echo(0, 'Take profit strategy is not valid!');
  } else return echo(0, 'Take profit type is not valid!');
  const type = q('type') || 'Limit', first = parseFloat((q('price').match(/[0-9.]+(e-?\d+)?/i) || [])[0]);
  const entry = lc(type) === 'market' || !(first > 0) ? currentPrice(s) : first;
  const o = {
    _id: newId(), signalId: s._id, position, userId: u._id, exchange: ex, symbol: s.name + s.pair, leverage: String(lev), type,
    amountInUSDT: String(amountUsdt), amount: String(round(amountUsdt * lev / entry, 6)), price: q('price'),
    takeProfits: q('takeProfits'), takeProfitType: tpType, takeProfitSingle: single, stoploss: q('stoploss'),
    state: 'pending', stateInfo: 'Waiting to be sent to the exchange.', date: iso(Date.now()),
    orderNew: null, orderStop: null, ordersTakeProfit: [],
  };
  u.orders.unshift(o);
  return echo(1, 'Your order has been set!', `${ex}_${o._id}`);
});
on('/exchangeUserOrderV2/getOrders', (q, u) => {
  const id = q('orderId');
  if (!id) return { status: 1, tag: null, data: u.orders };
  const o = u.orders.find(x => x._id === id);
  return o ? { status: 1, tag: null, data: [o] } : { status: 0, tag: 'Order not found', data: [] };
});
on('/exchangeUserOrderV2/closeOrder', (q, u) => {
  const o = u.orders.find(x => x._id === q('orderId'));
  if (!o) return new Reply(404, echo(0, 'Order not found!'));
  if (o.state !== 'pending' && o.state !== 'active') return echo(0, 'This order is already closed!');
  Object.assign(o, { state: 'closed', stateInfo: 'Closed by the user.' });
  return echo(1, 'Order closed!');
});

// VIP and payments (never paid)
on('/vipPackages', () => ({ methods: seed.paymentMethods, packages: seed.packages }));
on('/subscription/crypto', (q, u) => {
  const p = seed.packages.find(x => x.sku === q('sku'));
  if (!p) return new Reply(404, { status: 0, tag: 'Package not found' });
  const b58 = '123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz';
  const inv = {
    sku: p.sku, payment_id: String(crypto.randomInt(1e9, 1e10)), description: p.title, network: 'TRC20',
    order_id: `${u._id}-${Date.now()}`, price_amount: p.price, price_currency: 'usd', pay_amount: p.price, actually_paid: '0',
    pay_currency: 'usdttrc20', pay_address: 'T' + Array.from(crypto.randomBytes(33), b => b58[b % b58.length]).join(''),
    purchase_id: String(crypto.randomInt(1e9, 1e10)), created_at: iso(Date.now()), payment_status: 'waiting',
  };
  u.invoices.unshift(inv);
  return inv;
});
on('/subscription/cryptoPayments', (q, u) => u.invoices);
// The caller shows `data` on any 2xx and then re-reads the user, so a refusal is 200 + status 0.
on('/subscription/trial', (q, u) => {
  if (u.trialExpiration) return { status: 0, data: trialActive(u) ? 'Your trial mode is already active!' : 'Your trial mode already used!' };
  u.trialExpiration = iso(Date.now() + DAY);
  return { status: 1, data: 'Trial access is active for 1 day!' };
});
on('/subscription/cpf', q => ({ status: 0, tag: q('email') && q('password') ? 'No CPF account matches this email and password.' : 'Email and password are required.' }));

// referrer. Referral, one row per referred user:
//   {"_id": "<referred user's id>", "name": "<display name>", "date": "<ISO date the referral was set>"}
// /referrer/set answers plain text "1" (recorded) or "0" (refused: unknown, self, or already set).
on('/referrer/set', (q, u) => {
  const r = users.get(q('data').trim());
  if (!r || r._id === u._id || u.referrer || !users.has(u._id)) return new Reply(200, '0');
  u.referrer = r._id; u.referredAt = Date.now();
  return new Reply(200, '1');
});
on('/referrer/get', (q, u) => [...users.values()].filter(x => x.referrer === u._id)
  .sort((a, b) => b.referredAt - a.referredAt).map(x => ({ _id: x._id, name: `User ${x._id.slice(-6)}`, date: iso(x.referredAt) })));

// ---------- Binance endpoints ----------
const binanceAssets = [...new Set(['USDT', ...PAIRS.flatMap(p => seed.markets.binance[p]), 'BTC'])];
function binanceAccount(req, url) {
  const key = String(req.headers['x-mbx-apikey'] || '');
  const apis = [...users.values()].flatMap(u => u.apis).filter(a => a.exchange === 'binance' && a.apiKey === key);
  if (!key || !apis.length) return new Reply(401, { code: -2015, msg: 'Invalid API-key, IP, or permissions for action.' });
  const raw = (req.url.split('?')[1] || ''), at = raw.lastIndexOf('signature=');
  const payload = at > 0 ? raw.slice(0, at - 1) : '', sig = at >= 0 ? raw.slice(at + 10).split('&')[0] : '';
  const good = sec => [payload, safeDecode(payload)].some(m => crypto.createHmac('sha256', sec).update(m).digest('hex') === sig.toLowerCase());
  const api = at >= 0 && url.searchParams.get('timestamp') ? apis.find(a => good(a.apiSecret)) : null;
  if (!api) return new Reply(400, { code: -1022, msg: 'Signature for this request is not valid.' });
  const spot = holdings(api).spot;
  return {
    makerCommission: 10, takerCommission: 10, buyerCommission: 0, sellerCommission: 0, canTrade: true, canWithdraw: true,
    canDeposit: true, updateTime: Date.now(), accountType: 'SPOT', permissions: ['SPOT'],
    balances: binanceAssets.map(a => ({ asset: a, free: (spot[a] ? spot[a].free : 0).toFixed(8), locked: (spot[a] ? spot[a].locked : 0).toFixed(8) })),
  };
}
const allPrices = () => PAIRS.flatMap(p => rowsFor('binance', p)).map(r => ({ symbol: r.symbol, price: r.close.toFixed(8) }));

// ---------- images: a solid 16x16 PNG whose colour comes from the name ----------
const CRC = Array.from({ length: 256 }, (_, n) => { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1; return c >>> 0; });
const crc32 = b => { let c = ~0; for (const x of b) c = CRC[(c ^ x) & 255] ^ (c >>> 8); return ~c >>> 0; };
function chunk(type, data) {
  const td = Buffer.concat([Buffer.from(type), data]), out = Buffer.alloc(td.length + 8);
  out.writeUInt32BE(data.length, 0); td.copy(out, 4); out.writeUInt32BE(crc32(td), td.length + 4);
  return out;
}
const pngs = new Map();
function png(name) {
  if (pngs.has(name)) return pngs.get(name);
  const h = crypto.createHash('md5').update(name).digest(), S = 16, ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(S, 0); ihdr.writeUInt32BE(S, 4); ihdr[8] = 8; ihdr[9] = 2; // 8-bit RGB
  const line = Buffer.alloc(1 + S * 3);
  for (let x = 0; x < S; x++) h.copy(line, 1 + x * 3, 0, 3);
  const out = Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(S).fill(line)))), chunk('IEND', Buffer.alloc(0))]);
  pngs.set(name, out);
  return out;
}

// ---------- server ----------
function send(res, code, body) {
  const text = typeof body === 'string' ? body : JSON.stringify(body);
  res.writeHead(code, { 'Content-Type': typeof body === 'string' ? 'text/plain; charset=utf-8' : 'application/json; charset=utf-8' });
  res.end(text);
}
const server = http.createServer((req, res) => {
  if (req.method !== 'GET' && req.method !== 'POST') return send(res, 405, { status: 0, tag: 'Only GET and POST are served' });
  let form = '';
  req.on('data', c => { form += c; });
  req.on('end', () => {
    let out;
    try {
      const url = new URL(req.url, BASE), p = url.pathname.replace(/\/+$/, '') || '/';
      const params = req.method === 'POST' ? new URLSearchParams(form) : url.searchParams;
      if (p.startsWith('/img/')) { res.writeHead(200, { 'Content-Type': 'image/png' }); return res.end(png(safeDecode(p.slice(5)))); }
      if (p === '/api/v1/ticker/allPrices') out = allPrices();
      else if (p === '/api/v3/account') out = binanceAccount(req, url);
      else if (routes[p]) out = routes[p](k => params.get(k) || '', p === '/user/register' ? null : userOf(req), req);
      else out = new Reply(404, { status: 0, tag: `No endpoint ${p}` });
    } catch (e) {
      console.error(e);
      out = new Reply(500, { status: 0, tag: 'Server error' });
    }
    if (out instanceof Reply) send(res, out.code, out.body); else send(res, 200, out);
  });
});

const io = new Server(server);
io.on('connection', socket => {
  const h = socket.handshake;
  socket.data.userId = String(h.headers['x-user-id'] || h.query.userId || (h.auth && h.auth.userId) || '');
});
const tickRows = rows => JSON.stringify(rows.map(r => [String(r.position), String(r.close), String(r.priceChangePercent), String(r.volumeBase)]));
setInterval(() => {
  movePrices();
  for (const ex of EXCHANGES) for (const pair of PAIRS) io.emit(`${ex}_${pair}`.toUpperCase(), tickRows(rowsFor(ex, pair)));
  for (const socket of io.sockets.sockets.values()) {
    const u = users.get(socket.data.userId);
    if (u) for (const pair of PAIRS) socket.emit(`FAVORITES_${pair}`, tickRows(favRows(u, pair)));
  }
}, 2000);

server.listen(PORT, HOST, () => console.log(`backend stand-in listening on ${BASE}`));
for (const sig of ['SIGINT', 'SIGTERM']) process.on(sig, () => process.exit(0));
