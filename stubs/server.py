#!/usr/bin/env python3
"""API stand-in for SmartTS, started with `python3 stubs/server.py`.

It replaces the app's HTTP server, which cannot be had here, and the outside exchange-rate
and weather services. It listens on 127.0.0.1:8011 and answers every host the app names
(api.example, smartts.example, app.example, app-server.example, download.example and
showapi.example reach it through the hosts file). Its fixed data (pictures, articles,
dictionaries, stations, laws, agencies, rates, weather) is in data.json beside it; what
users do (accounts, codes, tokens, notices, bookings, applications, ratings, feedback) is
kept in memory. Its SMS gateway appends each code it sends to sms.log beside it.
"""
import datetime
import email.parser
import email.policy
import json
import os
import random
import re
import struct
import sys
import threading
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'data.json'), encoding='utf-8'))
SMS_LOG = os.environ.get('SMARTTS_SMS_LOG', os.path.join(HERE, 'sms.log'))
LOCK = threading.Lock()

accounts = {}       # phone -> {Id, Account, Password, NickName, Avatar}
codes = {}          # phone -> last code sent
tokens = {}         # token -> phone
avatars = {}        # file name -> (content type, bytes)
notices = []        # {Id, mobile, RemindType, SendDate, SendContent, read}
bookings = []       # {id, member, station, day, periodId, createDateTime}
applications = []   # {Id, member, CreateTime, applyType, content}
ratings = {}        # (agency id, member id) -> score
feedbacks = []
agencies = {a['Id']: dict(a, scores=[]) for a in DATA['agencies']}


class ApiError(Exception):
    pass


def now():
    return datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')


def ok(data=None, msg='', **extra):
    return dict(success=True, msg=msg, Data=data, **extra)


def need(params, *names):
    for name in names:
        if not params.get(name):
            raise ApiError('缺少参数' + name)
    return [params[name] for name in names]


def page_of(rows, params):
    page, limit = int(params.get('page') or 1), int(params.get('limit') or 10)
    return ok(rows[(page - 1) * limit:page * limit], totalCount=len(rows))


def member_of(phone_or_id):
    for account in accounts.values():
        if phone_or_id in (account['Account'], account['Id']):
            return account
    raise ApiError('用户不存在')


def add_notice(member, content):
    notices.append(dict(Id=str(uuid.uuid4()), mobile=member['Account'], RemindType='业务提醒',
                        SendDate=now(), SendContent=content, read=False))


def png(color, width=320, height=160):
    """A solid picture of the given colour, for the stand-in's picture data."""
    r, g, b = (int(color[i:i + 2], 16) for i in (1, 3, 5))
    raw = b''.join(b'\x00' + bytes((r, g, b)) * width for _ in range(height))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


# ---- accounts ----

def send_code(p, user):
    phone = need(p, 'mobile')[0]
    exists = phone in accounts
    if p.get('type') == '2' and not exists:
        raise ApiError('该手机号尚未注册')
    if p.get('type') != '2' and exists:
        raise ApiError('该手机号已注册')
    codes[phone] = '%06d' % random.randint(0, 999999)
    with open(SMS_LOG, 'a', encoding='utf-8') as log:
        log.write('%s %s 验证码 %s\n' % (now(), phone, codes[phone]))
    return ok(msg='验证码已发送')


def check_code(p, user):
    phone, code = need(p, 'Account', 'Code')
    if codes.get(phone) != code:
        raise ApiError('验证码错误')
    return ok()


def register(p, user):
    check_code(p, user)
    phone, password = need(p, 'Account', 'Password')
    if phone in accounts:
        raise ApiError('该手机号已注册')
    accounts[phone] = dict(Id=str(uuid.uuid4()), Account=phone, Password=password, NickName=None, Avatar=None)
    del codes[phone]
    return ok(msg='注册成功')


def reset_password(p, user):
    check_code(p, user)
    member_of(p['Account'])['Password'] = need(p, 'Password')[0]
    del codes[p['Account']]
    return ok(msg='密码已重置')


def login(p, user):
    phone, password = need(p, 'Account', 'Password')
    account = accounts.get(phone)
    if account is None or account['Password'] != password:
        raise ApiError('用户名或密码错误')
    token = uuid.uuid4().hex
    tokens[token] = phone
    return ok(dict(Token=token, NickName=account['NickName'], Id=account['Id'], Avatar=account['Avatar']))


def modify_nickname(p, user):
    user['NickName'] = need(p, 'NickName')[0]
    return ok(msg='修改成功')


def modify_password(p, user):
    old, new = need(p, 'Password', 'NewPassword')
    if user['Password'] != old:
        raise ApiError('原密码错误')
    user['Password'] = new
    return ok(msg='修改成功')


def update_photo(p, user):
    data = p.get('file')
    if not isinstance(data, bytes):
        raise ApiError('缺少头像文件')
    ext, kind = ('jpg', 'image/jpeg') if data[:2] == b'\xff\xd8' else ('png', 'image/png')
    name = '%s.%s' % (uuid.uuid4().hex, ext)
    avatars[name] = (kind, data)
    user['Avatar'] = name
    return ok(dict(Avatar=name, Ext=ext))


def feedback(p, user):
    feedbacks.append(dict(Content=need(p, 'Content')[0], Source=p.get('Source')))
    return ok(msg='反馈成功')


# ---- notices ----

def notice_list(p, user):
    mine = [n for n in notices if n['mobile'] == user['Account']]
    for notice in mine:
        notice['read'] = True
    return ok([{k: n[k] for k in ('Id', 'RemindType', 'SendDate', 'SendContent')} for n in reversed(mine)])


def notice_count(p, user):
    return ok(sum(1 for n in notices if n['mobile'] == user['Account'] and not n['read']))


def notice_delete(p, user):
    notice_id = need(p, 'noticeId')[0]
    notices[:] = [n for n in notices if not (n['Id'] == notice_id and n['mobile'] == user['Account'])]
    return ok(msg='删除成功')


# ---- articles, pictures, laws ----

def articles(p, user):
    rows = [a for a in DATA['articles'] if p.get('type', a['type']) == a['type'] and p.get('title', '') in a['Title']]
    return page_of([dict(Title=a['Title'], Access_Time=a['Access_Time'], URL='upload/html/%s.html' % a['Id'],
                         Update_Date=a['Update_Date']) for a in rows], p)


def pictures(kind):
    return lambda p, user: ok([dict(Title=x['Title'], ImgUrl='upload/picture/%s.png' % x['Id'], URL=x['URL'])
                               for x in DATA['pictures'][kind if kind else 'news' + p.get('type', '')]])


def law_titles(p, user):
    rows = [x for x in DATA['laws'] if x['category'] == p.get('category') and p.get('title', '') in x['Title']]
    return page_of([dict(Title=x['Title'], Id=x['Id'], Add_Date=x['Add_Date']) for x in rows], p)


def law_content(p, user):
    for law in DATA['laws']:
        if law['Id'] == p.get('id'):
            return ok(dict(Title=law['Title'], Content=law['Content']))
    raise ApiError('未找到该条目')


def police_record(p, user):
    empty = dict.fromkeys(('JieJingHao', 'SearchTime', 'BaoAnRen', 'BanAnDanWei', 'Telephone', 'Address', 'Result'), '')
    return ok(dict(DATA['police'].get(p.get('code'), empty), SearchTime=now()))


def case_status(p, user):
    return ok(DATA['cases'].get(p.get('code'), dict(CaseNo='', CaseName='', Status='', UpdateDate='')))


# ---- travel agencies ----

def agency_row(agency):
    return {k: agency[k] for k in ('Id', 'Name', 'Remark', 'BrowseCount', 'Level')}


def agency_list(p, user):
    return page_of([agency_row(a) for a in agencies.values() if p.get('title', '') in a['Name']], p)


def agency_score(p, user):
    agency = agencies.get(p.get('TravelagencyId'))
    score = int(p.get('Score') or 0)
    if agency is None or not 1 <= score <= 5:
        raise ApiError('评分无效')
    ratings[(agency['Id'], user['Id'])] = score
    scores = [s for (a, m), s in ratings.items() if a == agency['Id']]
    agency['Level'] = round((agency['BaseLevel'] * agency['BaseVotes'] + sum(scores)) / (agency['BaseVotes'] + len(scores)), 2)
    agency['BrowseCount'] += 1
    return ok(dict(Level='%.2f' % agency['Level']), msg='评分成功')


def agency_member_score(p, user):
    return ok(msg=str(ratings.get((p.get('id'), p.get('account')), 0)))


# ---- booking and history ----

def dictionary_result(p, user):
    return ok({k: DATA['dictionary'][k] for k in ('stations', 'passport', 'hongkongandmacau', 'taiwan')})


def reservation(p, user):
    station = need(p, 'stationId')[0]
    days = []
    for offset in (1, 2, 3):
        day = (datetime.date.today() + datetime.timedelta(days=offset)).isoformat()
        periods = [dict(periodId='%s|%s|%s' % (station, day, x['Period']), Period=x['Period'], LimitNum=x['LimitNum'])
                   for x in DATA['periods']]
        for period in periods:
            period['Num'] = booked(period['periodId'])
        days.append(dict(day=day, periodResult=periods))
    return ok(days)


def booked(period_id):
    return sum(1 for b in bookings if b['periodId'] == period_id)


def book(member, period_id, day):
    station, period_day, label = (period_id or '||').split('|')
    limit = next((x['LimitNum'] for x in DATA['periods'] if x['Period'] == label), 0)
    if period_day != day or not limit:
        raise ApiError('请选择预约时间段')
    if booked(period_id) >= limit:
        raise ApiError('该时间段已约满，请选择其他时间段')
    bookings.append(dict(id=str(uuid.uuid4()), member=member['Id'], periodId=period_id, createDateTime='%s %s' % (day, label)))
    add_notice(member, '您已成功预约%s %s的业务办理' % (day, label))
    return ok(msg='预约成功')


def book_apply(p, user):
    need(p, 'Name', 'IdNumber', 'Station')
    return book(member_of(need(p, 'Member')[0]), p.get('ReservationPeriod'), p.get('ReservationDate'))


def add_reservation(p, user):
    return book(member_of(need(p, 'memberId')[0]), p.get('periodId'), p.get('day'))


def reservation_pictures(p, user):
    return ok([dict(Url='upload/picture/%s.png' % x['Id']) for x in DATA['pictures']['station' + p.get('stationId', '')]])


def history(p, user):
    member = need(p, 'id')[0]
    return ok(dict(applyList=[{k: a[k] for k in ('Id', 'CreateTime', 'applyType')} for a in applications if a['member'] == member],
                   reservationList=[{k: b[k] for k in ('id', 'createDateTime')} for b in bookings if b['member'] == member]))


def delete_from(rows, key):
    def handler(p, user):
        row_id = need(p, 'id')[0]
        rows[:] = [r for r in rows if not (r[key] == row_id and r['member'] == user['Id'])]
        return ok(msg='删除成功')
    return handler


def history_content(p, user):
    for application in applications:
        if application['Id'] == p.get('id') and application['member'] == user['Id']:
            return ok(application['content'])
    raise ApiError('未找到该申请')


# ---- full application form ----

def named(key):
    return dict(Id=key, Name=DATA['names'].get(key, ''))


def dictionary(p, user):
    d = DATA['dictionary']
    return ok(dict(stations=d['stations'], genders=d['genders'], nations=d['nations'], kinship=d['kinship'],
                   provinces=[dict(id=x['Id'], text=x['Name']) for x in d['places'] if x['Parent'] == '']))


def places(p, user):
    return ok([dict(Id=x['Id'], Name=x['Name']) for x in DATA['dictionary']['places'] if x['Parent'] == p.get('Id')])


def place_name(key):
    return dict(Name=next((x['Name'] for x in DATA['dictionary']['places'] if x['Id'] == key), ''))


def send_apply(p, user):
    member = member_of(need(p, 'Member')[0])
    need(p, 'Name', 'IdentityCode', 'Station', 'Send')
    details, kinds = [], []
    for kind, flag, pass_key, visa, item in (('a987aff7-b89d-4ff0-bf4c-a53a3515372c', 'Kind', 'Pass', None, None),
                                             ('ffd85c74-b83a-64c9-770c-d14ff11f9555', 'KindHongKong', 'PassHongKong', 'VisaHongKong', 'VisaItemHongKong'),
                                             ('7f15a4d0-1ac4-458f-4b3d-155996f1c76c', 'KindMacau', 'PassMacau', 'VisaMacau', 'VisaItemMacau'),
                                             ('c39fac45-5fe5-01cb-619b-9986b66ea17f', 'KindTaiwan', 'PassTaiwan', 'VisaTaiwan', 'VisaItemTaiwan')):
        if p.get(flag) == 'true':
            kinds.append(DATA['names'][kind])
            detail = dict(Kind=named(kind), Pass=named(p.get(pass_key, '')), Visas=named(p.get(visa, '')),
                          VisasItem=named(p.get(item, '')), RelativeName=p.get('RelativeName', ''),
                          RelativeGender=named(p.get('RelativeGender', '')), RelativeIden=p.get('RelativeIden', ''),
                          RelativeCode=p.get('RelativeCode', ''), RelativeRelation=named(p.get('RelativeRelation', '')))
            details.append(detail)
    if not details:
        raise ApiError('请选择申请的证件种类')
    content = dict(Name=p['Name'], PinYinFirst=p.get('PinYinFirst', ''), PinYinLast=p.get('PinYinLast', ''),
                   Identifition=p['IdentityCode'], Gender=named(p.get('Gender', '')), Nation=named(p.get('Nation', '')),
                   Birthday=(p.get('Birthday', '') + ' 00:00:00'), ContactPhone=p.get('ContactPhone', ''), UrgentInfo=p.get('UgentInfo', ''),
                   BirthProVince=place_name(p.get('NationProvince')), BirthCity=place_name(p.get('NationCity')),
                   BirthCounty=place_name(p.get('NationCounty')), RegProVince=place_name(p.get('RegProvince')),
                   RegCity=place_name(p.get('RegCity')), RegCounty=place_name(p.get('RegCounty')), Send=named(p['Send']),
                   SendAddress=p.get('SendAddress', ''), SendPost=p.get('SendPost', ''), SendPerSon=p.get('SendPerSon', ''),
                   SendPhone=p.get('SendPhone', ''), applyDetail=details)
    applications.append(dict(Id=str(uuid.uuid4()), member=member['Id'], CreateTime=now(), applyType='、'.join(kinds), content=content))
    add_notice(member, '您的%s申请已提交' % '、'.join(kinds))
    return ok(msg='提交成功')


# ---- outside services: exchange rates and weather ----

def showapi(body=None, error=''):
    return dict(showapi_res_error=error, showapi_res_body=body or {}, msg=error)


def currencies(p, user):
    day, time = now().split()
    return showapi(dict(list=[dict(code=c['code'], name=c['name'], day=day, time=time) for c in DATA['currencies']]))


def convert(p, user):
    rates = {c['code']: c['rate'] for c in DATA['currencies']}
    try:
        money = float(p.get('money', ''))
        return showapi(dict(money='%.4f' % (money * rates[p.get('toCode')] / rates[p.get('fromCode')])))
    except (ValueError, KeyError):
        return showapi(error='金额或币种无效')


def weather(p, user):
    today = DATA['weather'].get(p.get('area'))
    return showapi(dict(today, area=p['area'])) if today else showapi(error='暂无该城市的天气')


def update_check(p, user):
    return ok(dict(Coeus=DATA['update']))


PUBLIC = {
    'get_identityCode': send_code, 'check_identityCode': check_code, 'register': register,
    'reset_password': reset_password, 'login': login, 'feedback': feedback,
    'adervitisepicture': pictures('advertise'), 'newspicture': pictures(None), 'app_check_update': update_check,
    'html': articles, 'law_title': law_titles, 'law_content': law_content, 'law_search': police_record,
    'case_status': case_status, 'travelagency': agency_list, 'travelagency_memberscore': agency_member_score,
    'getdictionary_result': dictionary_result, 'reservation': reservation, 'station': lambda p, u: ok(DATA['dictionary']['stations']),
    'reservationpicture': reservation_pictures, 'get_dictionary': dictionary, 'get_dictionary_city': places,
    'get_dictionary_county': places,
}
SIGNED_IN = {
    'modifynickname': modify_nickname, 'modifypassword': modify_password, 'update_personal_photo': update_photo,
    'noticePush': notice_list, 'get_notifications': notice_count, 'noticeDelete': notice_delete,
    'travelagency_score': agency_score, 'book_apply': book_apply, 'addreservation': add_reservation,
    'historicalrecord': history, 'history_delete_apply': delete_from(applications, 'Id'),
    'history_delete_reservation': delete_from(bookings, 'id'), 'history_content': history_content, 'send_apply': send_apply,
}
OUTSIDE = {'exchange/list': currencies, 'exchange/convert': convert, 'weather': weather}


class Handler(BaseHTTPRequestHandler):
    def params(self):
        url = urlsplit(self.path)
        params = dict(parse_qsl(url.query))
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        kind = self.headers.get('Content-Type', '')
        if kind.startswith('multipart/form-data'):
            message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b'Content-Type: ' + kind.encode() + b'\r\n\r\n' + body)
            for part in message.iter_parts():
                value = part.get_payload(decode=True)
                params[part.get_param('name', header='content-disposition')] = (
                    value if part.get_filename() else value.decode('utf-8'))
        elif body:
            params.update(parse_qsl(body.decode('utf-8')))
        return re.sub('/+', '/', url.path).strip('/'), params

    def send(self, status, kind, body):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer(self):
        path, params = self.params()
        with LOCK:
            try:
                if path.startswith('api/'):
                    name = path[4:]
                    user = None
                    if name in SIGNED_IN:
                        phone = tokens.get(self.headers.get('Authorization', ''))
                        if phone not in accounts:
                            raise ApiError('登录超时，请重新登录', '318')
                        user = accounts[phone]
                    handler = PUBLIC.get(name) or SIGNED_IN.get(name)
                    if handler is None:
                        return self.send(404, 'text/plain', b'not found')
                    result = handler(params, user)
                elif path in OUTSIDE:
                    result = OUTSIDE[path](params, None)
                else:
                    return self.file(path)
            except ApiError as error:
                result = dict(success=False, msg=error.args[0], **({'Code': error.args[1]} if len(error.args) > 1 else {}))
        self.send(200, 'application/json; charset=utf-8', json.dumps(result, ensure_ascii=False).encode('utf-8'))

    def file(self, path):
        name = path.rsplit('/', 1)[-1]
        if path.startswith('upload/avatar/') and name in avatars:
            return self.send(200, *avatars[name])
        if path.startswith('upload/picture/'):
            colour = next((x['Color'] for group in DATA['pictures'].values() for x in group if x['Id'] + '.png' == name), None)
            if colour:
                return self.send(200, 'image/png', png(colour))
        if path.startswith('upload/html/'):
            article = next((a for a in DATA['articles'] if a['Id'] + '.html' == name), None)
            if article:
                page = '<html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>' % (
                    article['Title'], article['Title'], article['Content'])
                return self.send(200, 'text/html; charset=utf-8', page.encode('utf-8'))
        if path == 'download/coeus/' + DATA['update'] or path == 'download/crj/letters.docx':
            content = ('%s\n%s\n' % (name, DATA['files'].get(name, ''))).encode('utf-8')
            return self.send(200, 'application/octet-stream', content)
        self.send(404, 'text/plain', b'not found')

    do_GET = do_POST = answer

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.headers.get('Host', ''), fmt % args))


if __name__ == '__main__':
    port = int(os.environ.get('SMARTTS_PORT', '8011'))
    print('SmartTS API stand-in on 127.0.0.1:%d' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
