#!/usr/bin/env python3
"""Builds src/main/assets/huangli.zip, the almanac database HuangliDbHelper unzips (entry "Huangli").

Rows come from HuangliData.java (cn.6tail:lunar 1.6.3); explanations of the 宜/忌 words from yiji_terms.tsv.
Run from the repository root:  python3 src/build/huangli/make_huangli.py [path/to/lunar-1.6.3.jar]
"""
import os, sqlite3, subprocess, sys, tempfile, zipfile

here = os.path.dirname(os.path.abspath(__file__))
jar = sys.argv[1] if len(sys.argv) > 1 else os.path.expanduser(
    '~/.m2/repository/cn/6tail/lunar/1.6.3/lunar-1.6.3.jar')
rows = subprocess.run(['java', '-cp', jar, os.path.join(here, 'HuangliData.java')],
                      check=True, capture_output=True).stdout.decode('utf-8').splitlines()
terms = os.path.join(here, 'yiji_terms.tsv')
if os.path.exists(terms):
    for line in open(terms, encoding='utf-8'):
        if line.strip() and not line.startswith('#'):
            rows.append('huanglibaihua\t' + line.rstrip('\n'))

tmp = tempfile.mkdtemp()
db_path = os.path.join(tmp, 'Huangli')
db = sqlite3.connect(db_path)
db.executescript('''
CREATE TABLE IndexTable(_Date TEXT PRIMARY KEY, jx TEXT, gz TEXT) WITHOUT ROWID;
CREATE TABLE YJData(jx TEXT, gz TEXT, ji TEXT, yi TEXT, PRIMARY KEY(jx, gz)) WITHOUT ROWID;
CREATE TABLE advices(AutoCode INTEGER PRIMARY KEY, Code INTEGER, dayGz TEXT, fetus TEXT);
CREATE TABLE huanglibaihua(key TEXT PRIMARY KEY, value TEXT) WITHOUT ROWID;
''')
columns = {'IndexTable': 3, 'YJData': 4, 'advices': 4, 'huanglibaihua': 2}
for row in rows:
    f = row.split('\t')
    db.execute('INSERT OR REPLACE INTO %s VALUES (%s)' % (f[0], ','.join('?' * columns[f[0]])), f[1:])
db.commit()
db.execute('VACUUM')
db.close()

out = os.path.join(here, '..', '..', 'main', 'assets', 'huangli.zip')
with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED, compresslevel=9) as z:
    z.write(db_path, 'Huangli')
print(out, os.path.getsize(out), 'bytes;', len(rows), 'rows')
